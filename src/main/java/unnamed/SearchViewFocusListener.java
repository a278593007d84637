/*
 * Relays focus changes to the SearchView's query-text focus listener when one is set, reporting
 * the SearchView itself as the source instead of the view whose focus changed.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchViewFocusListener implements View.OnFocusChangeListener {
  public final SearchView searchView;

  public SearchViewFocusListener(SearchView searchView) {
    this.searchView = searchView;
  }

  @Override
  public final void onFocusChange(View view, boolean focused) {
    SearchView searchView = this.searchView;
    View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
    if (listener != null) {
      listener.onFocusChange(searchView, focused);
    }
  }
}
