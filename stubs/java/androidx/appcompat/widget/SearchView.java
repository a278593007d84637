// Stand-in for androidx.appcompat.widget.SearchView, which is not served from Maven Central.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;

/** A search field: a query, its query-text focus listener, and onSubmitQuery() that submits the query. */
public class SearchView extends View {
    /** Receives a submitted query. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
    }

    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;
    public CharSequence query = "";
    public OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
    }

    /** Submits a non-empty query to the listener. */
    public void onSubmitQuery() {
        if (listener != null && query.length() > 0) {
            listener.onQueryTextSubmit(query.toString());
        }
    }
}
