/*
 * Submit hook for rename dialogs; returning true lets the dialog close.
 */
package app.dialog;

public interface RenameCallback {

    boolean onSubmit(String text);

}
