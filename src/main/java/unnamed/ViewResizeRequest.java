package unnamed;

/** SHELL */
public final class ViewResizeRequest {
    public int viewId;
}
