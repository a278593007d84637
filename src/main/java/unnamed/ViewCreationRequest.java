/*
 * Carries one platform-view creation request in final fields that are set once by the constructor.
 */
package unnamed;

/** flutter/platform_views' create: the view's id, type, logical position and size, direction and parameters. */
public final class ViewCreationRequest {
    public final int viewId;
    public final String viewType;
    /**
     * top comes before left in both the fields and the constructor parameters, so callers must
     * pass them in that order.
     */
    public final double top;
    public final double left;
    public final double width;
    public final double height;
    public final int direction;
    /**
     * params is kept as an untyped Object and is passed through without inspection.
     */
    public final Object params;

    public ViewCreationRequest(int viewId, String viewType, double top, double left, double width, double height,
            int direction, Object params) {
        this.viewId = viewId;
        this.viewType = viewType;
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.direction = direction;
        this.params = params;
    }
}
