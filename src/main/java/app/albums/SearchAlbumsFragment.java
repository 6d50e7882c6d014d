/*
 * Runs an album-only search and shows the results in a two-column grid that loads more pages as
 * the user scrolls. The query lives in AppState.searchQuery. onCreateView runs it once when the
 * screen opens, and each search submitted from the toolbar resets the paging state, bumps the
 * searches counter and reloads from page 1. loadAlbums sends one AlbumRequestTask per page. Its
 * callback appends the page and builds the adapter on the first page but only refreshes it on
 * later ones, or it records an error message that refreshEmptyState turns into the matching
 * empty-state layout. The fields page, endReached, loading and resetRequested are the shared state
 * that keeps these steps in order.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.MainActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.R;
import com.fenrevik.songs.SongByCatActivity;

import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.EndlessScrollListener;
import com.fenrevik.utils.RecyclerClickDetector;

import app.music.adapter.AlbumAdapter;
import app.music.asynctask.AlbumRequestTask;
import app.music.listener.AlbumResponseListener;
import app.music.listener.ItemClickListener2;
import app.music.item.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchAlbumsFragment extends Fragment {

    /**
     * Selects which empty-state layout refreshEmptyState inflates; whenever the list is empty it
     * must equal the no-albums, no-connection or server-error string.
     */
    private String errorMessage;
    private RecyclerView albumsRecycler;
    private ApiRequester searchHelper;
    private ArrayList<Album> albums;
    private CircularProgressBar progressBar;
    private FrameLayout emptyFrame;
    private AlbumAdapter albumsAdapter;
    /**
     * Next page to request: it starts at 1, goes up by one for each non-empty page returned, and
     * goes back to 1 on a new search.
     */
    private int page = 1;
    /**
     * endReached stops paging after an empty page, and loading blocks a second page request while
     * one is running. resetRequested marks that a later page is being fetched, so showAlbums
     * refreshes the existing adapter instead of building a new one.
     */
    private Boolean endReached = false, resetRequested = false, loading = false;
    // counts the searches submitted here, so that a page of an earlier one is dropped
    private int searches = 0;

    /**
     * Attached to the toolbar SearchView in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(final String newText) {
            // Returning false leaves typing to the SearchView's default handling, so no request is
            // sent until the query is submitted.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            // When offline, a submission only shows a toast and leaves the current results and
            // paging state as they are.
            if (searchHelper.isNetworkAvailable()) {
                page = 1;
                endReached = false;
                resetRequested = false;
                searches++;

                // Only spaces are escaped before the query goes into the request, so "red hot" is
                // stored as "red%20hot"; onCreateView of this screen reads the same shared field.
                AppState.searchQuery = query.replace(" ", "%20");
                // Emptying the list first makes onStart show the spinner, and the new results then
                // start from an empty grid.
                albums.clear();
                if (SearchAlbumsFragment.this.albumsAdapter != null)
                    SearchAlbumsFragment.this.albumsAdapter.notifyDataSetChanged();

                loadAlbums();

            } else
                Toast.makeText(SearchAlbumsFragment.this.getActivity(),
                        SearchAlbumsFragment.this.getResources().getString(R.string.err_internet_not_conn),
                        Toast.LENGTH_SHORT).show();

            // Returning true marks the submit as handled, so the SearchView does not fire its own
            // search action.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // This listener turns an album position into a SongByCatActivity launch that carries the
        // album's id and name; its type argument is not used here.
        searchHelper = new ApiRequester(SearchAlbumsFragment.this.getActivity(), new ItemClickListener2() {

            @Override
            public void onItemClick(int pos, String type) {
                Intent i = new Intent(SearchAlbumsFragment.this.getActivity(),
                        SongByCatActivity.class);
                i.putExtra("type", SearchAlbumsFragment.this.getString(R.string.albums));
                i.putExtra("id", albumsAdapter.getItem(pos).getId());
                i.putExtra("name", albumsAdapter.getItem(pos).getName());

                SearchAlbumsFragment.this.startActivity(i);
            }
        });

            ((MainActivity) SearchAlbumsFragment.this.getActivity()).getSupportActionBar().setTitle(SearchAlbumsFragment.this.getString(R.string.search_albums));
        // The backing list is cleared and appended to in place rather than replaced, so an adapter
        // built on it can simply be notified.
        albums = new ArrayList<Album>();

        emptyFrame = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(gridLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {

            // The page argument from the listener is ignored; the fragment's own page counter
            // decides what is fetched.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Fetch the next page unless all results are loaded or a request is running
                if (!endReached && !loading) {
                    // Set before the deferred post, so more scroll callbacks in the meantime do
                    // not queue a second request; the request callback clears it.
                    loading = true;
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // With this flag set, the page that arrives only triggers
                            // notifyDataSetChanged on the current adapter rather than replacing
                            // it.
                            resetRequested = true;
                            loadAlbums();

                        }
                    };
                    // A zero delay still defers loadAlbums to a later message on the main thread,
                    // after the current scroll callback has returned.
                    handler.postDelayed(runnable, 0);
                }

            }
        });

        albumsRecycler.addOnItemTouchListener(new RecyclerClickDetector(SearchAlbumsFragment.this.getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // The type is left empty because the listener given to ApiRequester above does not
                // read it.
                searchHelper.handleItemClick(pos, "");
            }
        }));
        // The first load uses whatever query is already in AppState.searchQuery.
        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Sends the request for the current page of AppState.searchQuery; when offline, it sets the
     * no-connection message and shows the empty state instead.
     */
    private void loadAlbums(){
        if (searchHelper.isNetworkAvailable()) {
            // Captures the search number at send time. For example, a page sent as search 2 that
            // returns after a third submit has moved searches to 3 fails the 2 == 3 check.
            final int search = searches;

            AlbumRequestTask searchRequest = new AlbumRequestTask(new AlbumResponseListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only when nothing is shown yet; later pages
                    // load with the grid left visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyFrame.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onEnd(String flag, String resultCode, String message,
                                     ArrayList<Album> albumsList) {
                    // a page of an earlier search that comes back after a new one is dropped
                    if (search != searches)
                        return;
                    if (SearchAlbumsFragment.this.getActivity() != null) {
                        if (flag.equals("1")) {
                            // Flag "1" with result code "-1" shows an authorization error dialog
                            // with the server's message and leaves the list unchanged.
                            if (resultCode.equals("-1")) {
                                searchHelper.showErrorDialog(SearchAlbumsFragment.this.getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumsList.size() != 0) {
                                    // The counter advances only on a non-empty page, so a failed
                                    // or empty request is retried at the same page number.
                                    page++;

                                    albums.addAll(albumsList);
                                    showAlbums();
                                } else {
                                    // An empty page ends paging for this search; if it was the
                                    // first page, the list is still empty, so the no-albums layout
                                    // is shown.
                                    endReached = true;
                                    errorMessage = SearchAlbumsFragment.this.getString(R.string.err_no_albums_found);
                                    // If no adapter has been created yet, the exception from this
                                    // call is caught and printed, so refreshEmptyState still runs.
                                    try {
                                        albumsAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshEmptyState();
                                    }
                            }
                        } else {
                            // Any flag other than "1" is treated as a server error.
                            errorMessage = SearchAlbumsFragment.this.getString(R.string.err_server);
                            refreshEmptyState();
                        }
                        // Reached by every result that passes the stale check while the fragment
                        // is attached, including the authorization-error path, so a later scroll
                        // can request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, searchHelper.buildRequest("song_search", page,
                    "", "", AppState.searchQuery, "album", "", "", "",
                    "", "", "", "", "", "",
                    AppState.userInfo.getUserId(), "", null));
            searchRequest.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshEmptyState();
            // Clearing loading lets a later scroll try again once the connection returns.
            loading = false;
        }

    }
    /**
     * The first page of a search builds a new adapter and sets visibility; later pages only
     * notify, which needs albumsAdapter to be already set.
     */
    private void showAlbums() {
        if (!resetRequested) {
            albumsAdapter = new AlbumAdapter(SearchAlbumsFragment.this.getActivity(), albums, true);
            albumsRecycler.setAdapter(albumsAdapter);
            refreshEmptyState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Shows the grid when there are albums. Otherwise it rebuilds emptyFrame with the layout
     * matching errorMessage and wires that layout's retry, downloads and offline-library buttons.
     */
    public void refreshEmptyState() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);

            emptyFrame.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            // Views from an earlier empty state are removed so only one layout is shown.
            emptyFrame.removeAllViews();

            LayoutInflater li = (LayoutInflater) SearchAlbumsFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;

            // Matches against the localized strings, so errorMessage must come from the same
            // getString calls.
            if (errorMessage.equals(SearchAlbumsFragment.this.getString(R.string.err_no_albums_found))) {
                v = li.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(SearchAlbumsFragment.this.getString(R.string.err_internet_not_conn))) {
                v = li.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(SearchAlbumsFragment.this.getString(R.string.err_server))) {
                v = li.inflate(R.layout.layout_err_server, null);

            }

            TextView errText = v.findViewById(R.id.tv_empty_msg);
            errText.setText(errorMessage);

            View tryButton = v.findViewById(R.id.btn_empty_try);
            tryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the same page number again with the current query.
                    loadAlbums();

                }
            });
            View dwnButton = v.findViewById(R.id.btn_empty_downloads);
            dwnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchAlbumsFragment.this.getActivity(), DownloadActivity.class);
                    SearchAlbumsFragment.this.startActivity(intent);
                }
            });
            View offlineButton = v.findViewById(R.id.btn_empty_music_lib);
            offlineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchAlbumsFragment.this.getActivity(), OfflineMusicActivity.class);
                    SearchAlbumsFragment.this.startActivity(intent);
                }
            });
            emptyFrame.addView(v);

        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops the host's menu items before adding the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // The search item sits in the bar when there is room, and its field collapses into an icon
        // until expanded.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

}
