/*
 * Receives a key responder's verdict on whether a key event was used.
 */
package unnamed;

public interface KeyEventCallback {
    void onKeyEventHandled(Boolean handled);
}
