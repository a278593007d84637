package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Sends events of one listen on an event channel, while it is that channel's active sink. */
public final class EventSink {
    /** The event channel in its incoming-handler role. */
    public final EventChannel handler;
    public final AtomicBoolean hasEnded = new AtomicBoolean(false);

    public EventSink(EventChannel handler) {
        this.handler = handler;
    }

    public void success(Object event) {
        if (!hasEnded.get() && ((AtomicReference) handler.nameOrActiveSink).get() == this) {
            EventChannel channel = (EventChannel) handler.codecOrChannel;
            ((BinaryMessenger) channel.messenger).send((String) channel.nameOrActiveSink,
                    ((MethodCodec) channel.codecOrChannel).encodeSuccessEnvelope(event));
        }
    }
}
