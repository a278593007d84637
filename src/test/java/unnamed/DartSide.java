package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the Dart side in tests: sends calls and messages to the Bridge and keeps what comes back. */
public final class DartSide implements BinaryMessenger {
    public static final Object NOT_IMPLEMENTED = "notImplemented";
    public final Bridge bridge;
    /** Messages this side sent to Dart: {channel, ByteBuffer, BinaryReplyCallback or null}. */
    public final List<Object[]> sent = new ArrayList<>();

    public DartSide(Bridge bridge) {
        this.bridge = bridge;
        bridge.attachDart(this);
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public synchronized void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        sent.add(new Object[]{channel, message, callback});
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageReceiver handler) {
        throw new UnsupportedOperationException();
    }

    /** The decoded values (success envelopes of codec) that were sent on channel, in order. */
    public synchronized List<Object> events(String channel, MethodCodec codec) {
        List<Object> events = new ArrayList<>();
        for (Object[] message : sent) {
            if (message[0].equals(channel)) {
                events.add(codec.decodeEnvelope((ByteBuffer) ((ByteBuffer) message[1]).duplicate().flip()));
            }
        }
        return events;
    }

    public Object call(String channel, String method, Object arguments) {
        return call(channel, StandardCodecHolder.instance, method, arguments);
    }

    /** The call's result; an error envelope throws IllegalStateException("code: message"). */
    public Object call(String channel, MethodCodec codec, String method, Object arguments) {
        ByteBuffer reply = await(channel, codec.encodeMethodCall(new PlatformChannelHandler(method, arguments, 0, false)));
        return reply == null ? NOT_IMPLEMENTED : codec.decodeEnvelope(reply);
    }

    public Object message(String channel, MessageCoder codec, Object message) {
        return codec.decode(await(channel, codec.encode(message)));
    }

    /** Sends and runs the main looper until the reply comes (async handlers answer later). */
    private ByteBuffer await(String channel, ByteBuffer message) {
        AtomicReference<Object[]> box = new AtomicReference<>();
        // Encoders leave the position at the end, as Flutter's do; the receiving side flips.
        bridge.receive(channel, (ByteBuffer) message.flip(), reply -> box.set(new Object[]{reply}));
        long end = System.currentTimeMillis() + 5000;
        while (box.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (box.get() != null) break;
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply on " + channel);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ByteBuffer reply = (ByteBuffer) box.get()[0];
        return reply == null ? null : (ByteBuffer) reply.flip();
    }
}
