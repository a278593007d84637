package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The platform-view controller of hybrid and texture-layer views. Its channel handler makes them
 * with the registry's factories and acts on the host's views by id.
 */
public final class LegacyViewController {
    public final HostController host;
    public final CompositionViewController.ViewRegistry registry;
    public final ChannelHandler channelHandler = new ChannelHandler(this);
    public boolean syncToNativeHierarchy;
    public final Accessibility accessibility = new Accessibility();
    /** The id the next texture-layer view gets, counted as the engine's texture registry counts. */
    public long nextTextureId;

    public LegacyViewController(HostController host, CompositionViewController.ViewRegistry registry) {
        this.host = host;
        this.registry = registry;
    }

    /** A controller's hold on the engine's accessibility bridge. */
    public static final class Accessibility {
        public io.flutter.view.AccessibilityBridge bridge;
    }

    /** The controller's answers to the platform-view delegate. */
    public static final class ChannelHandler {
        public final LegacyViewController controller;

        public ChannelHandler(LegacyViewController controller) {
            this.controller = controller;
        }

        public void offset(int viewId, double top, double left) {
            View view = controller.host.view(viewId);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = controller.host.physical(top);
            params.leftMargin = controller.host.physical(left);
            view.setLayoutParams(params);
        }

        public void setDirection(int viewId, int direction) {
            controller.host.view(viewId).setLayoutDirection(direction);
        }

        public void resize(ViewResizeRequest request, CoreSupport callback) {
            HostController host = controller.host;
            View view = host.view(request.viewId);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = host.physical(request.width);
            params.height = host.physical(request.height);
            view.setLayoutParams(params);
            callback.onResized(host.logical(params.width), host.logical(params.height));
        }

        public void createHybridView(ViewCreationRequest request) {
            controller.host.addView(request, controller.registry.factories.get(request.viewType));
        }

        public long createTextureView(ViewCreationRequest request) {
            createHybridView(request);
            return controller.nextTextureId++;
        }

        public void clearFocus(int viewId) {
            controller.host.view(viewId).clearFocus();
        }

        public void dispose(int viewId) {
            View view = controller.host.view(viewId);
            ((ViewGroup) view.getParent()).removeView(view);
            controller.host.views.remove(viewId);
            controller.host.activeViews.remove(viewId);
        }

        public void onTouch(ViewTouchEvent touch) {
            HostController host = controller.host;
            host.view(touch.viewId).dispatchTouchEvent(
                    touch.toMotionEvent(host.activity.getResources().getDisplayMetrics().density));
        }
    }

    /** No view here is drawn through a virtual display: each is a view in the activity's content. */
    public boolean usesVirtualDisplay(int viewId) {
        return false;
    }

    public void markViewActive(int viewId) {
        host.activeViews.add(viewId);
    }

    public void detachAccessibility() {
        accessibility.bridge = null;
    }
}
