/*
 * Serves one decoded method call and answers through the given result.
 */
package unnamed;

public interface CallHandler {
    void onMethodCall(PlatformChannelHandler call, MethodResult result);
}
