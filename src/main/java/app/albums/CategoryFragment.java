/*
 * Shows a three-column grid of song categories loaded page by page with "cat_list" requests, using
 * the same page, loading, reloading and noMoreData bookkeeping as the artist grid. The task
 * callback appends each page to items and calls setupAdapter, or shows an error panel. The search
 * box differs from the artist grid: each keystroke filters the loaded categories through the
 * adapter's filter while the search view is expanded. Tapping a category opens SongByCatActivity
 * with its id and name. Once an empty page has arrived, further scroll triggers hide the adapter
 * footer.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.R;
import com.fenrevik.songs.SongByCatActivity;
import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.EndlessScrollListener;
import com.fenrevik.utils.RecyclerClickDetector;

import app.music.adapter.CategoryAdapter;
import app.music.asynctask.CategoryListTask;
import app.music.listener.CategoryListCallback;
import app.music.listener.ItemClickListener2;
import app.music.item.Category;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private ApiRequester musicManager;
    /**
     * Every category loaded so far. It is the list handed to the adapter, so appended pages show
     * after notifyDataSetChanged.
     */
    private ArrayList<Category> items;
    private CategoryAdapter adapter;
    /**
     * The next page to request, starting at 1. It advances only when a page returns categories.
     */
    private int page = 1;
    private CircularProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * noMoreData stops paging after an empty page. reloading switches setupAdapter from creating
     * the adapter to notifying it. loading keeps the scroll listener from starting a second
     * request.
     */
    private Boolean noMoreData = false, reloading = false, loading = false;
    private String errorMessage;
    private FrameLayout emptyContainer;
    /**
     * Assigned in onCreateOptionsMenu and read by the query listener, so the menu must exist
     * before typing can filter.
     */
    private SearchView searchView;


    public CategoryFragment() {
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing before the first page has arrived has no adapter to filter and is ignored.
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    // Filters only while the search view is expanded. The adapter keeps items as
                    // its source.
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            // Returning true marks text changes as handled. Submit returns false, so SearchView's
            // default submit handling runs.
            return true;

        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };

    /**
     * Without network, shows the no-connection panel, clears loading and leaves page and reloading
     * unchanged.
     */
    private void loadCategories() {
        if (musicManager.isNetworkAvailable()) {
            // Callback for the task. The results are applied only while the fragment is attached.
            CategoryListCallback callback = new CategoryListCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only before anything is loaded. Later pages
                    // load behind the visible grid.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String message, String session_msg, ArrayList<Category> categories) {
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Message "-1" on a successful reply is the refused-session case. Only
                            // the dialog is shown, and page and items stay unchanged.
                            if (message.equals("-1")) {
                                musicManager.showErrorDialog(getString(R.string.error_unauth_access), session_msg);
                            } else {
                                if (categories.size() != 0) {
                                    // For example, a first page of 9 categories sets page to 2 and
                                    // items to 9 before setupAdapter runs.
                                    page += 1;
                                    items.addAll(categories);
                                    setupAdapter();
                                } else {
                                    // An empty page ends paging. When categories are already
                                    // shown, showEmptyState keeps the grid instead of the no-data
                                    // panel.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs after every attached outcome, so the spinner hides and scrolling
                        // can trigger the next load.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            };

            // The request and the task parameter both carry page as it is at this moment.
            CategoryListTask callServerTask = new CategoryListTask(callback, musicManager.buildRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            callServerTask.execute(new String[]{String.valueOf(page)});

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    private void setupAdapter() {
        // The first load creates the adapter over items. Scroll loads only notify it, because it
        // already holds the same list.
        if (!reloading) {
            adapter = new CategoryAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // Only an empty list shows a panel. An error after categories have loaded leaves the grid
        // visible.
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears any earlier panel before inflating a new one.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View emptyView = null;
            // Each of the three error strings from loadCategories maps to one layout, matched by
            // localized text.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry requests the same page again, because page only advances on success.
                    loadCategories();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the search item as the only menu entry.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // show if room, collapse action view
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        musicManager = new ApiRequester(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int itemId, String itemType) {
                // The category's id and name come from the adapter's item at the tapped position,
                // not from items. The type extra is the localized categories label.
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(itemId).getId());
                intent.putExtra("name", adapter.getItem(itemId).getName());
                startActivity(intent);

            }
        });
        // Created before loadCategories below, whose onStart reads its size.
        items = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions the adapter marks as full span take all three columns, and every other
                // cell takes one.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Forwards the tapped position with an empty type to the ItemClickListener2
                // defined above.
                musicManager.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int mPage, int totalItemCount) {
                // Before the last page, a trigger starts one deferred load. After it, each trigger
                // only hides the adapter footer.
                if (!noMoreData) {
                    if (!loading) {
                        loading = true;
                        // The zero delay posts the load as a later main-thread message instead of
                        // running it inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Makes setupAdapter notify the existing adapter rather than
                                // replace it.
                                reloading = true;
                                loadCategories();
                            }
                        }, 00);
                    }
                } else {
                    adapter.hideFooter();
                }

            }
        });

        // The initial load runs with reloading false so the adapter is created. setHasOptionsMenu
        // enables the search menu.
        loadCategories();
        setHasOptionsMenu(true);
        return v;
    }
}
