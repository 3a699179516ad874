/*
 * Pair of callbacks, one for when something is shown, one for when it is hidden.
 */
package app.avatar;

public interface ActionCallback {
    void onShown();
    void onHidden();
}
