package unnamed;

/** A basic message channel; payload is free for the roles that use this class as a holder. */
public final class MessageRoute {
    public BinaryMessenger messenger;
    public String label;
    public MessageCoder codec;
    public Object payload;

    public MessageRoute() {
    }

    public MessageRoute(BinaryMessenger messenger, String label, MessageCoder codec) {
        this.messenger = messenger;
        this.label = label;
        this.codec = codec;
    }

    public void send(Object message, ReplyReceiver callback) {
        messenger.send(label, codec.encode(message),
                callback == null ? null : reply -> callback.reply(codec.decode(reply)));
    }

    public void setMessageHandler(MessageReceiver handler) {
        messenger.setMessageHandler(label, handler == null ? null : new PlatformChannelHandler(2, this, handler));
    }
}
