package unnamed;

/** SHELL: merged engine channel handlers; kind picks the role. */
public final class InputCallback implements CallHandler {
    public final int kind;
    public final Object target;
    public Object listener;

    public InputCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        result.notImplemented();
    }
}
