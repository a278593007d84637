/*
 * Each method stands for one call from the channel, and the three create methods divide "create"
 * by rendering mode. PlatformViewsCallHandler has no channel method for usesVirtualDisplay or
 * markViewActive.
 */
package unnamed;

/** What the flutter/platform_views channel asks of the platform-view delegate. */
public interface PlatformViewCommands {
    void createPlatformView(ViewCreationRequest request);

    void createHybridView(ViewCreationRequest request);

    /**
     * The returned id becomes the answer to "create".
     */
    long createTextureView(ViewCreationRequest request);

    void synchronizeToNativeViewHierarchy(boolean enabled);

    void offset(int viewId, double top, double left);

    void setDirection(int viewId, int direction);

    boolean usesVirtualDisplay(int viewId);

    /**
     * Answers through the callback with the new size, not through a return value.
     */
    void resize(ViewResizeRequest request, CoreSupport callback);

    void markViewActive(int viewId);

    void clearFocus(int viewId);

    void dispose(int viewId);

    void onTouch(ViewTouchEvent touch);
}
