/*
 * Runs one native transport call when executed as a Task and turns its status into a reply value
 * through the engine's static resultFromError.
 */
package unnamed;

import app.alvivan.usb.UsbNative;

/** UsbEngine's transport tasks: 1 play, 2 pause, answered through resultFromError. */
public final class PlayerCallback implements Task {
    public final UsbEngine engine;
    public final int kind;

    public PlayerCallback(UsbEngine engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // Every kind other than 1 pauses.
        return UsbEngine.resultFromError(kind == 1 ? UsbNative.instance.play() : UsbNative.instance.pause());
    }
}
