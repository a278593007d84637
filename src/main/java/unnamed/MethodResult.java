package unnamed;

/** Answers one incoming method call through the codec of the channel it came on. */
public final class MethodResult {
    public final int kind;
    /** The kind-4 incoming handler; its second is the CallChannel. */
    public final PlatformChannelHandler handler;
    public final BinaryReplyCallback reply;

    public MethodResult(int kind, PlatformChannelHandler handler, BinaryReplyCallback reply) {
        this.kind = kind;
        this.handler = handler;
        this.reply = reply;
    }

    private MethodCodec codec() {
        return ((CallChannel) handler.second).codec;
    }

    public void success(Object result) {
        reply.reply(codec().encodeSuccessEnvelope(result));
    }

    public void error(String code, String message, Object details) {
        reply.reply(codec().encodeErrorEnvelope(code, message, details));
    }

    public void notImplemented() {
        reply.reply(null);
    }
}
