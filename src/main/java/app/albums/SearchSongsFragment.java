/*
 * Searches songs by AppState.searchQuery through the inherited paged list. A query submitted from
 * the options-menu search view resets paging and loads the first page of results.
 */
package app.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.fenrevik.songs.R;
import com.fenrevik.utils.AppState;

/**
 * The songs found for AppState.searchQuery, page by page; a new query starts again.
 */
public class SearchSongsFragment extends AllSongsFragment {
    @Override
    protected String request(int page) {
        // The query goes into the request with the type "song"; AppState.searchQuery already holds
        // it with spaces encoded.
        return api.buildRequest("song_search", page, "", "", AppState.searchQuery, "song", "", "", "", "", "", "", "", "", "", AppState.userInfo.getUserId(), "", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asked for before the views are built, so onCreateOptionsMenu gets called for this
        // fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Other menu items are removed first, so only the search menu is shown while this fragment
        // is open.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Spaces become %20 before the query goes into the request; for example, "old
                // songs" becomes "old%20songs".
                AppState.searchQuery = query.replace(" ", "%20");
                // Paging is reset and songs emptied before load(). The first page of the new query
                // then starts at 1, and onStart shows the full-screen progress bar because the
                // list is empty.
                page = 1;
                endReached = false;
                songs.clear();
                load();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the search view; nothing loads until the query
                // is submitted.
                return false;
            }
        });
    }
}
