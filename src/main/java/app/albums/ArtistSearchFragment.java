/*
 * Searches artists by a submitted query and shows them in a three-column paged grid; tapping an
 * artist opens its albums in a new fragment. Each load goes through loadArtists, which builds a
 * request for the current page and query and runs it as an ArtistListTask. Its callback appends
 * results and calls showResults, or records an error and calls showEmptyState. The fields page,
 * noMoreResults, loading, refreshing and searches are shared between the scroll listener, the
 * search box and that callback, so a new search must reset them before it loads.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistSearchFragment extends Fragment {

    /**
     * Hidden while the first page loads and whenever the list is empty, so that the empty-state
     * container takes its place.
     */
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    /**
     * The one list behind the adapter: pages are appended to it in place, and a new search clears
     * it, so the adapter never has to be replaced to see new data.
     */
    private ArrayList<Artist> artists;
    private ArtistAdapter adapter;
    private FrameLayout emptyContainer;
    /**
     * Set just before each showEmptyState call, which uses its text to choose the empty-state
     * layout.
     */
    private String errorMessage;

    /**
     * Next page to request; it starts at 1, goes up only when a page brings back at least one
     * artist, and goes back to 1 on a new search.
     */
    private int page = 1;
    /**
     * noMoreResults stops paging once an empty page comes back; loading blocks overlapping scroll
     * loads; refreshing tells showResults to notify the existing adapter instead of building a new
     * one.
     */
    private Boolean noMoreResults = false, refreshing = false, loading = false;
    // counts the searches submitted here, so that a page of an earlier one is dropped
    private int searches = 0;
    /**
     * Builds requests, checks the network, shows error dialogs and routes grid taps to the
     * listener given to it.
     */
    private ApiRequester api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories,
                container, false);

        api = new ApiRequester(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int item_position, String type) {
                // The position indexes artists, which is the same list the adapter draws, so a
                // tapped cell maps to the Artist shown in it.
                Fragment someFragment = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                args.putSerializable("item", (Serializable) artists.get(item_position));
                someFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back-stack entry
                // count, so the albums fragment is added over it rather than replacing it, and
                // back shows it again.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, someFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        artists = new ArrayList<>();

        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_cat);
        recyclerView = rootView.findViewById(R.id.rv_cat);


        // Three columns per row, and the endless scroll listener watches this same manager.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Loads the next page when the list is scrolled to its end
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int pageIndex, int totalItemsCount) {
                // A scroll to the end while a page is already loading, or after the last page,
                // does nothing.
                if (!noMoreResults && !loading) {
                    loading = true;
                    // The load is posted to a later message-loop turn instead of running inside
                    // the scroll callback; refreshing is set so the returned page is added to the
                    // current adapter.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The type argument is empty because this grid only holds artists.
                api.handleItemClick(position, "");
            }
        }));


        // The first load uses whatever query AppState already holds, before the user submits one
        // here.
        loadArtists();
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears the menu before inflating so that only the search item is shown while this
        // fragment is active.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Typing alone starts no search; only a submitted query does.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            if (api.isNetworkAvailable()) {
                // The paging state goes back to its start so that the new query begins at page 1
                // with a freshly built adapter.
                page = 1;
                noMoreResults = false;
                refreshing = false;
                // Gives the new search a token that every earlier in-flight request no longer
                // matches.
                searches++;
                // Spaces are encoded for use in the request
                AppState.searchQuery = s.replace(" ", "%20");
                // The list is emptied and the adapter told before the request, so the old results
                // disappear at once and onStart sees an empty list and shows the spinner.
                artists.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadArtists();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            // Returning true marks the submit as handled, so SearchView does not run its own
            // default action.
            return true;
        }
    };

    private void loadArtists() {

        if (api.isNetworkAvailable()) {
            // The token is captured now: if the user submits again while this request runs,
            // searches becomes 2 while search stays 1, and this result is dropped.
            final int search = searches;
            ArtistListTask task = new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only for a first page; later pages load behind
                    // the visible grid.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String successVal, String responseVal, String errorVal, ArrayList<Artist> artistList) {
                    // a page of an earlier search that comes back after a new one is dropped
                    if (search != searches)
                        return;
                    // The result is handled only while the fragment still has an activity, since
                    // the string lookups and views below need it.
                    if (getActivity() != null) {

                        if (successVal.equals("1")) {
                            if (responseVal.equals("-1")) {
                                // A success flag of "1" with a response of "-1" opens the
                                // unauthorized-access dialog and leaves the list unchanged.
                                api.showErrorDialog(getString(R.string.error_unauth_access), errorVal);
                            } else {
                                if (artistList.size() != 0) {
                                    // For example, after page 1 returns 30 artists, page becomes 2
                                    // and the next scroll to the end requests page 2.
                                    page++;
                                    artists.addAll(artistList);
                                    showResults();
                                } else {
                                    // An empty page ends paging, and showEmptyState shows the
                                    // no-data layout only when nothing was loaded before.
                                    noMoreResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                        // Cleared here so the scroll listener can ask for the next page.
                        loading = false;
                    }
                }
            }, api.buildRequest("song_search", page, "", "", AppState.searchQuery, "artist", "", "", "", "", "", "", "", "", "", AppState.userInfo.getUserId(), "", null));

            task.execute();
        } else {
            // Without a network no task runs; the internet error layout is shown and loading is
            // cleared so a later scroll can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    private void showResults() {
        // A first page gets a new adapter bound to the shared list, and showEmptyState then swaps
        // the grid in for the spinner or error view; later pages just notify the adapter.
        if (!refreshing) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else
            adapter.notifyDataSetChanged();
    }

    public void showEmptyState() {
        // Any loaded artists win over the error, so a failing later page keeps the grid on screen.
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed first so that repeated failures do not stack layouts in
            // the container.
            emptyContainer.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mCustomView = null;

            // The empty-state layout depends on the last error message
            if (errorMessage.equals(getString(R.string.err_no_artist_found)))
                mCustomView = mInflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                mCustomView = mInflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                mCustomView = mInflater.inflate(R.layout.layout_err_server, null);

            ((TextView) mCustomView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            mCustomView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current page and query, so a failed first page is requested
                    // again from page 1.
                    loadArtists();
                }
            });
            mCustomView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            mCustomView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(mCustomView);
        }
    }

}
