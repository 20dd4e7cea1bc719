/*
 * Stand-in for the Zendesk support SDK (not served): a comment an end user adds to a request.
 */
package com.zendesk.sdk.model;

public class EndUserComment {
    private String value;
}
