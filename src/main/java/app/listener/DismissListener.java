/*
 * Declares a single no-argument callback, onDismiss, for implementers to handle.
 */
package app.listener;

public interface DismissListener {
    void onDismiss();
}
