package unnamed;

/** SHELL */
public final class ViewTouchEvent {
    public int viewId;
}
