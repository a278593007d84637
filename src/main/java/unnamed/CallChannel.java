/*
 * Sends method calls over a messenger channel, by default with the standard codec and no task
 * queue.
 */
package unnamed;

/** A method channel: calls named by a string, with arguments and one answer each. */
public final class CallChannel {
    public final BinaryMessenger messenger;
    public final String channelName;
    public final MethodCodec codec;
    public final Object taskQueue;

    public CallChannel(BinaryMessenger messenger, String channelName) {
        // Uses the standard codec and no task queue.
        this(messenger, channelName, StandardCodecHolder.instance, null);
    }

    public CallChannel(BinaryMessenger messenger, String channelName, MethodCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.channelName = channelName;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public void setHandler(CallHandler handler) {
        // The handler is wrapped in a kind-4 PlatformChannelHandler bound to this channel; a null
        // handler passes null to the messenger, which in Bridge removes the channel.
        messenger.setMessageHandler(channelName, handler == null ? null : new PlatformChannelHandler(4, this, handler));
    }
}
