/*
 * Stand-in for the support library's ActionMode (appcompat v7, not served at this version): only
 * the type, which ChooseTasksActivity declares a field of.
 */
package android.support.v7.view;

public abstract class ActionMode {
    public abstract void finish();
}
