/*
 * Shows a three-column grid of artists fetched from the server one page at a time, and shows an
 * error panel in its place when nothing can be listed. loadArtists sends an "artist_list" request
 * for the current page on an ArtistListTask. Its callback appends the results to items, advances
 * page, and then calls showArtists or showEmptyState. The scroll listener and that callback share
 * page, loading, reloading and noMoreData: loading stops a second scroll load while one is
 * pending, and an empty page ends paging. Tapping a cell or submitting a search adds a new
 * fragment on top of this one, which Back removes.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.MainActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.R;
import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.EndlessScrollListener;
import com.fenrevik.utils.RecyclerClickDetector;

import app.music.adapter.ArtistAdapter;
import app.music.asynctask.ArtistListTask;
import app.music.listener.ArtistListCallback;
import app.music.listener.ItemClickListener2;
import app.music.item.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistFragment extends Fragment {

    /**
     * Every artist loaded so far, across all pages, in arrival order. The adapter wraps this same
     * list, so appends appear after notifyDataSetChanged. Item clicks index into it by grid
     * position.
     */
    private ArrayList<Artist> items;
    /**
     * The next page to request, starting at 1. It only advances when a page returns at least one
     * artist, so a failed, unauthorized or empty request asks for the same page again.
     */
    private int page = 1;
    /**
     * reloading becomes true on the first scroll-triggered load and makes showArtists reuse the
     * adapter. loading is set by the scroll listener and cleared when a request ends or there is
     * no network. noMoreData is set by an empty page and stops further scroll loads.
     */
    private Boolean reloading = false, loading = false, noMoreData = false;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArtistAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Holds one of the three error strings. showEmptyState compares it against those strings to
     * pick the panel layout.
     */
    private String errorMessage;
    /**
     * Checks connectivity, builds request objects, shows the unauthorized dialog, and passes grid
     * clicks on to the ItemClickListener2 given in onCreateView.
     */
    private ApiRequester musicManager;

    public ArtistFragment() {
    }

    /**
     * Requests the page numbered by page; items and page change only in the callback. Without
     * network, it shows the no-connection panel and clears loading, leaving page as it is.
     */
    private void loadArtists() {
        if (musicManager.isNetworkAvailable()) {
            ArtistListCallback callback = new ArtistListCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the grid only when nothing has been loaded yet. Later
                    // pages keep the grid visible while they load.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String message, String session_msg, ArrayList<Artist> artists) {
                    // The result can arrive after the fragment is detached, and getString and the
                    // views need an attached activity, so the whole result is ignored then.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A success flag of "1" with message "-1" means the session was
                            // refused. Only the dialog is shown, and items and page stay as they
                            // were.
                            if (message.equals("-1")) {
                                musicManager.showErrorDialog(getString(R.string.error_unauth_access), session_msg);

                            } else {
                                if (artists.size() != 0) {
                                    // For example, if page 1 returns 12 artists, page becomes 2
                                    // and items holds 12 entries before the grid is refreshed.
                                    page += 1;
                                    items.addAll(artists);
                                    showArtists();
                                } else {
                                    // An empty page ends scroll loading. If artists are already
                                    // loaded, showEmptyState keeps the grid visible, so the
                                    // no-data panel only appears when the list is empty.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Reached for every outcome while attached, including the unauthorized
                        // case, so the spinner always hides and the next scroll load is allowed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

            };

            // The request captures page at call time. The same number is also passed to the task
            // as its single string parameter.
            ArtistListTask callServerTask = new ArtistListTask(callback, musicManager.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            callServerTask.execute(new String[]{String.valueOf(page)});

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    /**
     * On the first load it creates an adapter over items and attaches it. After a scroll load it
     * only notifies, because the existing adapter already wraps the grown list.
     */
    private void showArtists() {

        if (!reloading) {
            adapter = new ArtistAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            // Called with a non-empty list, so this makes the grid visible and hides the panel.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses between grid and panel on items alone, so an error after artists are loaded leaves
     * the grid on screen. Otherwise it rebuilds the panel from errorMessage.
     */
    public void showEmptyState() {

        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the previous panel so repeated failures do not stack layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View emptyView = null;
            // Each of the three error strings set in loadArtists maps to its own layout. The
            // comparison is against the localized text.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            // The same view ids are looked up in whichever layout was inflated.
            TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry requests the current page again and does not touch loading.
                    loadArtists();
                }
            });

            // go to downloads screen
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            // go to music library screen
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Typing does nothing here. Only submitting a query opens the search screen.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is passed through the static AppState.searchQuery, not through fragment
            // arguments, with each space written as %20. For example, "daft punk" becomes
            // "daft%20punk".
            AppState.searchQuery = query.replace(" ","%20");
            Fragment fragment = new ArtistSearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment at the index equal to the back-stack entry count, adds the search
            // fragment on top, and records the change so Back undoes both.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, getString(R.string.search_artist));
            ft.addToBackStack(getString(R.string.search_artist));
            ft.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the search item, even if the host already added its own
        // items.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // show if room, collapse action view
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        // itemId is the grid position sent through handleItemClick. The Artist at that index is
        // passed to ArtistAlbumsFragment in the "item" argument.
        musicManager = new ApiRequester(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int itemId, String itemType) {
                Fragment fragment = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                args.putSerializable("item", items.get(itemId));
                fragment.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        // Must exist before loadArtists runs below, because the callback's onStart reads its size.
        items = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions the adapter marks as full span take all three columns, and every other
                // cell takes one. The adapter is read at layout time.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is forwarded with an empty type and reaches the
                // ItemClickListener2 above.
                musicManager.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int mPage, int totalItemCount) {
                // Skips the load after the last page or while a request is pending. loading is set
                // right away so repeated scroll events before the post runs are ignored.
                if (!noMoreData && !loading) {
                    loading = true;
                    // A zero delay still posts the load as a later main-thread message instead of
                    // running it inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Makes showArtists notify the existing adapter instead of replacing
                            // it.
                            reloading = true;
                            loadArtists();
                        }
                    }, 00);
                }
            }
        });

        // The first load runs with reloading false, so it creates the adapter. setHasOptionsMenu
        // makes onCreateOptionsMenu run.
        loadArtists();
        setHasOptionsMenu(true);
        return v;
    }

}
