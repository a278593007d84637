package unnamed;

import java.nio.ByteBuffer;

/** Encodes method calls and their result envelopes. */
public interface MethodCodec {
    ByteBuffer encodeMethodCall(PlatformChannelHandler call);

    PlatformChannelHandler decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /** An error with code "error" that carries a stack trace. */
    ByteBuffer encodeErrorEnvelope(String message, String stackTrace);

    /** The result of a success envelope; an error envelope throws "code: message". */
    Object decodeEnvelope(ByteBuffer envelope);
}
