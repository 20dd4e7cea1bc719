/*
 * Declares an empty class that has no fields, methods or behaviour.
 */
package com.peltero.irewardchart.data;

public class SyncAdapter {
}
