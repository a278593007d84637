package unnamed;

import java.util.ArrayList;

/** SHELL */
public final class PendingViewList extends ArrayList<Object> {
    public final PlatformChannelHandler owner;

    public PendingViewList(PlatformChannelHandler owner) {
        this.owner = owner;
    }
}
