package unnamed;

import android.view.KeyEvent;

/** One of the keyboard manager's responders: handles a key event and tells whether it used it. */
public interface KeyResponder {
    void handleEvent(KeyEvent event, KeyEventCallback callback);
}
