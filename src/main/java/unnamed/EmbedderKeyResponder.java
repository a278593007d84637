/*
 * Records each key-down under its physical code and drops it on key-up, then reports every event
 * as not handled.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;

/** Keeps the keys held down: scan code to key code, for flutter/keyboard's getKeyboardState. */
public final class EmbedderKeyResponder implements KeyResponder {
    public final HashMap<Long, Long> pressedKeys = new HashMap<>();

    @Override
    public void handleEvent(KeyEvent event, KeyEventCallback callback) {
        // A scan code of 0 falls back to the key code as the map key.
        long physical = event.getScanCode() != 0 ? event.getScanCode() : event.getKeyCode();
        // Actions other than down and up leave the map unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedKeys.put(physical, (long) event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressedKeys.remove(physical);
        }
        callback.onKeyEventHandled(false);
    }
}
