/*
 * Handles the flutter/platform_views method calls. It pulls typed values out of each call's
 * arguments, calls the matching delegate method, and answers the MethodResult exactly once. Calls
 * that finish straight away get success(null) at the end. "create" in texture mode answers with
 * the texture id, and "resize" is answered later by its CoreSupport callback. An
 * IllegalStateException from the delegate becomes an error reply.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * flutter/platform_views (standard codec): decodes Flutter's argument maps and hands each call to
 * the kind-10 platform-view delegate.
 */
public final class PlatformViewsCallHandler implements CallHandler {
    public final PlatformChannelHandler delegate;

    public PlatformViewsCallHandler(PlatformChannelHandler delegate) {
        this.delegate = delegate;
    }

    private static double real(Map<?, ?> args, String key) {
        Object value = args.get(key);
        // A missing key reads as 0, so a "create" call without "top" places the view at 0.
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    private static int integer(Object value) {
        // Any Number is accepted; a Long or a Double is narrowed, so 3.9 becomes 3.
        return ((Number) value).intValue();
    }

    private static int id(Map<?, ?> args) {
        return integer(args.get("id"));
    }

    @Override
    public void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        Object arguments = call.second;
        // For "touch", "clearFocus" and "synchronizeToNativeViewHierarchy" the arguments are a
        // list, an integer or a boolean instead of a map, so args is null and those cases read
        // only arguments.
        Map<?, ?> args = arguments instanceof Map ? (Map<?, ?>) arguments : null;
        try {
            switch ((String) call.first) {
                case "create": {
                    // The creation parameters arrive as bytes in the standard codec and are
                    // decoded into an object; when they are absent the request gets null.
                    byte[] params = (byte[]) args.get("params");
                    ViewCreationRequest request = new ViewCreationRequest(id(args), (String) args.get("viewType"),
                            real(args, "top"), real(args, "left"), real(args, "width"), real(args, "height"),
                            integer(args.get("direction")),
                            params == null ? null : StandardCodecHolder.instance.decode(ByteBuffer.wrap(params)));
                    // With surface control the composition controller makes the view; otherwise a
                    // hybrid view, or a texture-layer view whose texture id is the answer.
                    if (delegate.isSurfaceControlEnabled()) {
                        delegate.createPlatformView(request);
                    } else if (Boolean.TRUE.equals(args.get("hybrid"))) {
                        delegate.createHybridView(request);
                    } else {
                        // The return skips the final success(null), so the call is answered only
                        // once, with the texture id.
                        result.success(delegate.createTextureView(request));
                        return;
                    }
                    break;
                }
                case "offset":
                    delegate.offset(id(args), real(args, "top"), real(args, "left"));
                    break;
                case "resize":
                    // CoreSupport holds the result and answers it after the resize, which is why
                    // this case returns instead of breaking.
                    delegate.resize(new ViewResizeRequest(id(args), real(args, "width"), real(args, "height")),
                            new CoreSupport(result));
                    return;
                case "setDirection":
                    delegate.setDirection(id(args), integer(args.get("direction")));
                    break;
                case "touch":
                    delegate.onTouch(new ViewTouchEvent((List<?>) arguments));
                    break;
                case "clearFocus":
                    delegate.clearFocus(integer(arguments));
                    break;
                case "dispose":
                    delegate.dispose(id(args));
                    break;
                case "synchronizeToNativeViewHierarchy":
                    delegate.synchronizeToNativeViewHierarchy((Boolean) arguments);
                    break;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (IllegalStateException e) {
            // Only IllegalStateException becomes an error reply with code "error"; any other
            // exception leaves this method with the call still unanswered.
            result.error("error", e.getMessage(), null);
            return;
        }
        result.success(null);
    }
}
