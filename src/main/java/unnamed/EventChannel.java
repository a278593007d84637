/*
 * Connects a named event stream to a StreamHandler. setStreamHandler registers a second
 * EventChannel object built around the handler, which decodes listen and cancel calls and keeps at
 * most one active EventSink. Sinks send events back under the channel's name through the same
 * codec, and only while they are still the active sink and not ended.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An event channel, merged with its incoming stream handler. As a channel: messenger, the name in
 * nameOrActiveSink and the codec in codecOrChannel. As the incoming handler: the StreamHandler in
 * messenger, the active EventSink's AtomicReference in nameOrActiveSink and the channel in
 * codecOrChannel.
 */
public final class EventChannel implements BinaryMessageReceiver {
    /**
     * Which role an instance plays is fixed by the constructor used; the casts in onMessage hold
     * only for the handler form.
     */
    public final Object messenger;
    public final Object nameOrActiveSink;
    public final Object codecOrChannel;

    public EventChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardCodecHolder.instance);
    }

    public EventChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.nameOrActiveSink = name;
        this.codecOrChannel = codec;
    }

    public EventChannel(EventChannel channel, StreamHandler handler) {
        this.messenger = handler;
        this.nameOrActiveSink = new AtomicReference<EventSink>(null);
        this.codecOrChannel = channel;
    }

    /**
     * A null handler unregisters the name; otherwise each call registers a new handler object with
     * its own empty active-sink reference.
     */
    public void setStreamHandler(StreamHandler handler) {
        ((BinaryMessenger) messenger).setMessageHandler((String) nameOrActiveSink,
                handler == null ? null : new EventChannel(this, handler));
    }

    @Override
    public void onMessage(ByteBuffer message, BinaryReplyCallback reply) {
        EventChannel channel = (EventChannel) codecOrChannel;
        MethodCodec codec = (MethodCodec) channel.codecOrChannel;
        StreamHandler handler = (StreamHandler) messenger;
        @SuppressWarnings("unchecked")
        AtomicReference<EventSink> active = (AtomicReference<EventSink>) nameOrActiveSink;
        // Only the method name is read; call arguments are never passed to onListen or onCancel.
        String method = (String) codec.decodeMethodCall(message).first;
        if ("listen".equals(method)) {
            EventSink sink = new EventSink(this);
            // A second listen ends the earlier stream before the new one starts.
            EventSink old = active.getAndSet(sink);
            if (old != null) {
                old.hasEnded.set(true);
                handler.onCancel();
            }
            try {
                handler.onListen(sink);
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                // Clearing the reference means the failed sink can no longer send, and a later
                // cancel answers "No active stream to cancel".
                active.set(null);
                Log.e("EventChannel#" + channel.nameOrActiveSink, "Failed to open event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        } else if ("cancel".equals(method)) {
            // getAndSet makes a second cancel find null, so it answers an error envelope instead
            // of calling onCancel twice.
            EventSink old = active.getAndSet(null);
            if (old == null) {
                reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                return;
            }
            // The sink is marked ended before onCancel runs, so events it is given from then on
            // are dropped.
            old.hasEnded.set(true);
            try {
                handler.onCancel();
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + channel.nameOrActiveSink, "Failed to close event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        } else {
            // Unknown methods get a null reply, not an error envelope.
            reply.reply(null);
        }
    }
}
