/*
 * Shows a paged list of server songs, or a whole list given by a subclass, and plays the list from
 * the tapped song. onCreateView builds the views, the adapter and an endless-scroll listener, then
 * calls load() for the first page. load() either takes localSongs() at once or runs a SongListTask
 * for the current page. Its callback appends the page to songs, and show() redraws the list or an
 * error panel. The songs list is shared with the adapter, so it is only cleared and refilled,
 * never replaced. The page, endReached and loading fields decide whether a scroll may start
 * another request.
 */
package app.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.SongCardAdapter;
import app.music.asynctask.SongListTask;
import app.music.item.Song;
import app.music.listener.ItemClickListener;
import app.music.listener.SongListCallback;

import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.PlayerService;
import com.fenrevik.songs.R;
import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Songs from the server, page by page; a tap plays the list from that song. The arguments
 * "method" and "id" choose the songs, all songs without them. Subclasses ask for other songs,
 * or give songs of their own through localSongs.
 */
public class AllSongsFragment extends Fragment {
    /**
     * The same list object the adapter shows; assigning a new list here would leave the adapter
     * drawing the old one.
     */
    protected ArrayList<Song> songs;
    /**
     * The next page to ask for. It moves on only after a page that returned songs.
     */
    protected int page = 1;
    /**
     * endReached stops scroll-driven loads. loading is set by the scroll listener and cleared when
     * a request ends or cannot start, so the listener never starts two requests at once.
     */
    protected Boolean endReached = false, loading = false;
    protected ApiRequester api;
    private RecyclerView recycler;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private SongCardAdapter adapter;

    // the request for a page of songs
    protected String request(int page) {
        Bundle args = getArguments();
        // Without arguments this asks for "all_songs" with an empty id; otherwise the "method" and
        // "id" arguments pick the list.
        return api.buildRequest(args == null ? "all_songs" : args.getString("method"), page, "", args == null ? "" : args.getString("id"),
                "", "", "", "", "", "", "", "", "", "", "", AppState.userInfo.getUserId(), "", null);
    }

    // songs that are not asked of the server, or null
    protected ArrayList<Song> localSongs() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // Created before load() runs below, because load() and request() both use api.
        api = new ApiRequester(getActivity());
        // Must exist before the adapter is built, since the adapter keeps this very list.
        songs = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recycler = rootView.findViewById(R.id.rv_albums);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        // Taps give the adapter position. With no filter in use, that position indexes songs
        // directly.
        adapter = new SongCardAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The whole loaded list becomes the play queue, so playback can move on past the
                // tapped song. For example, a tap on the 4th of 30 songs queues all 30 at position
                // 3.
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.queuePosition = position;
                AppState.playQueueActive = true;
                AppState.queueChanged = true;
                AppState.currentQueueSection = "";
                // The service is started after AppState is filled, so it finds the new queue and
                // position in place.
                getActivity().startService(new Intent(getActivity(), PlayerService.class).setAction("action.ACTION_PLAY"));
            }

            @Override
            public void onEmpty() {
            }
        });
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page number is ignored; the page field decides what is asked
                // for.
                if (!endReached && !loading) {
                    loading = true;
                    load();
                }
            }
        });
        // The first load does not set loading, so a scroll during that request can start a second
        // one.
        load();
        return rootView;
    }

    // The next page comes only after a non-empty one; an empty page ends the list.
    protected void load() {
        // A non-null list from a subclass replaces everything and ends paging, so the server is
        // never asked. A null falls through to the server branches.
        ArrayList<Song> local = localSongs();
        if (local != null) {
            songs.clear();
            songs.addAll(local);
            endReached = true;
            // If the local list is empty, the "no songs" panel is shown.
            show(getString(R.string.err_no_songs_found));
        } else if (!api.isNetworkAvailable()) {
            // Clearing loading lets a later scroll try again. The list already shown stays on
            // screen; an error panel appears only when songs is empty.
            loading = false;
            show(getString(R.string.err_internet_not_conn));
        } else {
            new SongListTask(new SongListCallback() {
                @Override
                public void onStart() {
                    // The progress bar covers the screen only for the first page. Later pages load
                    // under the visible list.
                    if (songs.isEmpty()) {
                        emptyContainer.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Song> items) {
                    // A result that arrives after the fragment has left its activity is dropped,
                    // because getString and the views need it.
                    if (getActivity() != null) {
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        if (!status.equals("1")) {
                            show(getString(R.string.err_server));
                        } else if (code.equals("-1")) {
                            // An unauthorised answer opens a dialog and does not call show(), so
                            // the panels stay as they were, with only the progress bar hidden.
                            api.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            // An empty page ends the list. For example, page 1 with 20 songs moves
                            // page to 2; if page 2 returns nothing, endReached stops all further
                            // scroll loads.
                            endReached = items.isEmpty();
                            if (!endReached) {
                                page++;
                            }
                            songs.addAll(items);
                            show(getString(R.string.err_no_songs_found));
                        }
                    }
                }
            }, request(page)).execute();
        }
    }

    // the list, or when it is empty the panel that errorText names
    private void show(String errorText) {
        // The adapter reads songs directly, so this notification is all it needs to redraw.
        adapter.notifyDataSetChanged();
        recycler.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        if (songs.isEmpty()) {
            emptyContainer.removeAllViews();
            // The panel layout is chosen by comparing errorText with the known messages: no
            // connection, server error, or anything else as "no data".
            View emptyView = getLayoutInflater().inflate(errorText.equals(getString(R.string.err_internet_not_conn)) ? R.layout.layout_err_internet
                    : errorText.equals(getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata, emptyContainer, false);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorText);
            // Retry calls load() again for the same page.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load();
                }
            });
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DownloadActivity.class));
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), OfflineMusicActivity.class));
                }
            });
            // The old panel was removed above, so only one panel is ever in the container.
            emptyContainer.addView(emptyView);
        }
    }
}
