package unnamed;

/** The flutter/keyevent channel (JSON messages) that the key-event responder sends on. */
public final class KeyEventRoute {
    public final MessageRoute channel;

    public KeyEventRoute(BinaryMessenger messenger) {
        this.channel = new MessageRoute(messenger, "flutter/keyevent", ChannelCodec.instance);
    }
}
