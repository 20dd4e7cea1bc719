/*
 * Stand-in for the Zendesk support SDK (not served): a page of Help Center articles that a search
 * found.
 */
package com.zendesk.sdk.model.network;

public class ArticlesSearchResponse extends ArticlesListResponse {
}
