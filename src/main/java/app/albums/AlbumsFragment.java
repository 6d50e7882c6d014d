/*
 * Shows playlists fetched from a server in a two-column grid, loading one page at a time and
 * appending each non-empty page to a shared list. onCreateView sets up the views and starts the
 * first fetchPlaylists call. An endless-scroll listener calls it again for later pages until a
 * page comes back empty, which sets noMoreItems. Each result either appends and redisplays through
 * showPlaylists, or records an error message that showEmptyState turns into an error layout with
 * retry, downloads and offline-library buttons. A search action in the options menu filters the
 * adapter as the query text changes.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.R;
import com.fenrevik.songs.SongByServerPlaylistActivity;

import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.EndlessScrollListener;
import com.fenrevik.utils.RecyclerClickDetector;

import app.music.adapter.PlaylistAdapter;
import app.music.asynctask.PlaylistFetchTask;
import app.music.listener.ItemClickListener2;
import app.music.listener.PlaylistCallback;
import app.music.item.Playlist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ApiRequester playlistHelper;
    private PlaylistAdapter adapter;
    private ArrayList<Playlist> playlists;
    /**
     * Sent with each request and increased only after a non-empty page arrives, so a failed or
     * empty fetch asks for the same page again.
     */
    private int page=1;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set just before showEmptyState is called; showEmptyState compares it with three string
     * resources to choose which error layout to inflate.
     */
    private String errorMessage;
    private SearchView searchView;
    /**
     * noMoreItems stops further loads once an empty page has been returned. refreshing becomes
     * true on the first scroll-triggered load, and from then on showPlaylists only notifies the
     * existing adapter instead of creating a new one.
     */
    private Boolean noMoreItems=false, refreshing=false;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // An adapter exists only after the first non-empty page. The iconified check ignores
            // text changes while the search view is collapsed.
            if (adapter!=null && !searchView.isIconified()){
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks each text change as handled, while submit returns false and
            // leaves the submit to the search view's default handling.
            return true;
        }
    };

    /**
     * When no network is available, the no-connection empty state is shown at once and no request
     * is made.
     */
    private void fetchPlaylists(){
        if (playlistHelper.isNetworkAvailable()) {
            PlaylistFetchTask albumFetchTask = new PlaylistFetchTask(new PlaylistCallback() {
                @Override
                public void onStart() {
                    //show progress bar if already not showing
                    //if adapter size is zero then only it means, it is first time
                    if (playlists.size()==0) {
                        playlists.clear();
                        // Only the first load, with an empty list, swaps the grid and empty view
                        // for the progress bar; later pages keep the grid visible while they load.
                        recyclerView.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult( String status, String code, String message, ArrayList<Playlist> playlistArrayList) {
                    // The result can arrive after the fragment has left its activity; in that case
                    // getString and every view update are skipped.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Status "1" with code "-1" shows the unauthorized-access dialog and
                            // leaves the list and page unchanged.
                            if (code.equals("-1")) {
                                //if is invalid access of api
                                playlistHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: a first page of 10 playlists makes page 2 and the list
                                // 10 long, so the next scroll-triggered request asks for page 2.
                                if (playlistArrayList.size() != 0) {
                                    ++page;
                                    playlists.addAll(playlistArrayList);
                                    showPlaylists();
                                } else {
                                    //set noMoreItems to true so that loading does not fetch again when scroll reaches the end
                                    noMoreItems = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    //remove the loading footer
                                    try {
                                        // When the very first page is empty, no adapter has been
                                        // created yet, so this call throws; the exception is
                                        // printed and result handling continues.
                                        adapter.hideFooter();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // This shows an error only when the list is empty; if earlier
                                    // pages are loaded, the grid stays visible.
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Hidden after every result handled while attached, including the
                        // unauthorized-access case.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, playlistHelper.buildRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The request is built with the page value current at this call, and the same page is
            // passed to the task as its argument.
            albumFetchTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * Until refreshing is set, each non-empty page creates a new adapter over the same list and
     * rebinds it, then showEmptyState makes the grid visible.
     */
    private void showPlaylists(){
        if (!refreshing){
            adapter = new PlaylistAdapter(getActivity(), playlists);
            recyclerView.setAdapter(adapter);
            showEmptyState();

        }else
            adapter.notifyDataSetChanged();
    }

    public void showEmptyState(){
        if (playlists.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls replace the error layout instead of stacking
            // one on another.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_playlist_found)))
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                view = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                view = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView)view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls fetchPlaylists with the page and flags unchanged, so it requests the
            // same page again.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchPlaylists();
                }
            });
            // The other two buttons leave the server list for the downloads screen and the offline
            // music library.
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Any items already in the menu are removed, so only the search menu inflated here is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search item may collapse into an icon, and this is why the query listener checks
        // isIconified.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // Item clicks that playlistHelper reports open the songs of the playlist at that adapter
        // position, tagged with the playlist type.
        playlistHelper = new ApiRequester(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String title) {
                     Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);

                    intent.putExtra("type", getString(R.string.playlist));
                    intent.putExtra("item", adapter.getItem(position));
                    startActivity(intent);
            }
        });
        // Created before the first fetch, because onStart and showEmptyState read its size.
        playlists = new ArrayList<>();
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);
        recyclerView = rootView.findViewById(R.id.rv_albums);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, a header position fills a whole row, while two playlists
                // share each row.
                return (adapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Taps are passed to playlistHelper with the tapped position and an empty title.
        recyclerView.addOnItemTouchListener(new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playlistHelper.handleItemClick(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreItems) {
                    Handler handler = new Handler();
                    // A zero delay posts the fetch to the main thread's queue, so it runs after
                    // the current scroll callback returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //loading from next page
                            refreshing = true;
                            fetchPlaylists();
                        }
                    }, 0);
                }else
                    adapter.hideFooter();
            }
        });
        // The first fetch starts before the view is returned, using the views found above for its
        // progress and empty states.
        fetchPlaylists();
        // Without this call, onCreateOptionsMenu would not be called and no search action would
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }
}
