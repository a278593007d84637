package unnamed;

import android.widget.TextView;

/** The text view that a loaded typeface is for. */
public final class FontHost {
    public final TextView view;

    public FontHost(final TextView view) {
        this.view = view;
    }
}
