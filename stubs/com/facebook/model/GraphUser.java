/*
 * Stand-in for the Facebook SDK 3 (not served at this version): the signed-in user's names.
 */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}
