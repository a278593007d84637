package unnamed;

import java.util.ArrayList;

/** The list PlatformChannelHandler.getPendingViews makes on first use; owner is that handler. */
public final class PendingViewList extends ArrayList<Object> {
    public final PlatformChannelHandler owner;

    public PendingViewList(PlatformChannelHandler owner) {
        this.owner = owner;
    }
}
