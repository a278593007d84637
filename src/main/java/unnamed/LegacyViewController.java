package unnamed;

/** SHELL */
public final class LegacyViewController {
    public ChannelHandler channelHandler;
    public boolean syncToNativeHierarchy;
    public final Accessibility accessibility = new Accessibility();

    public static final class Accessibility {
        public io.flutter.view.b bridge;
    }

    public static final class ChannelHandler {
        public Object controller;

        public void offset(int viewId, double top, double left) {
        }

        public void setDirection(int viewId, int direction) {
        }

        public void resize(ViewResizeRequest request, CoreSupport callback) {
        }

        public void createHybridView(ViewCreationRequest request) {
        }

        public long createTextureView(ViewCreationRequest request) {
            return 0;
        }

        public void clearFocus(int viewId) {
        }

        public void dispose(int viewId) {
        }

        public void onTouch(ViewTouchEvent touch) {
        }
    }

    public boolean usesVirtualDisplay(int viewId) {
        return false;
    }

    public void markViewActive(int viewId) {
    }

    public void detachAccessibility() {
    }
}
