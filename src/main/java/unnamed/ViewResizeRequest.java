package unnamed;

/** flutter/platform_views' resize: the view's id and its new logical size. */
public final class ViewResizeRequest {
    public final int viewId;
    public final double width;
    public final double height;

    public ViewResizeRequest(int viewId, double width, double height) {
        this.viewId = viewId;
        this.width = width;
        this.height = height;
    }
}
