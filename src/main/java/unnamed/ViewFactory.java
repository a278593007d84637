package unnamed;

import android.content.Context;
import android.view.View;

/** Makes the platform views of one view type; registered in the registry by that type. */
public interface ViewFactory {
    /** args: the creation parameters, decoded with the standard codec (null without any). */
    View create(Context context, int viewId, Object args);
}
