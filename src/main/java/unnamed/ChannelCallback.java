package unnamed;

/** SHELL: merged engine channel handlers; kind picks the role. */
public final class ChannelCallback implements CallHandler {
    public final int kind;
    public Object target;

    public ChannelCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        result.notImplemented();
    }
}
