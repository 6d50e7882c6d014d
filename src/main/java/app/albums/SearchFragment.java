/*
 * Runs one combined search and shows matching songs, artists and albums as three horizontal lists,
 * each with a result count, plus two ad slots. onCreateView sets up the lists and runs the query
 * already in AppState.searchQuery. Each toolbar submission stores a new query, empties all three
 * lists and reruns loadSearchResults. A single SongSearchTask request fills all three lists;
 * showSearchResults then builds fresh adapters, and refreshEmptyState shows the sections that have
 * results or an empty-state layout chosen by errorMessage. Tapping a song replaces the shared play
 * queue and starts playback, tapping an artist or album opens its songs, and the section titles
 * open full search screens on top of this one.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.MainActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.PlayerService;
import com.fenrevik.songs.R;
import com.fenrevik.songs.SongByCatActivity;

import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.RecyclerClickDetector;

import app.music.adapter.AlbumAdapter2;
import app.music.adapter.ArtistAdapter2;
import app.music.adapter.SongCardAdapter;
import app.music.asynctask.SongSearchTask;
import app.music.listener.ItemClickListener;
import app.music.listener.ItemClickListener2;
import app.music.listener.SongSearchCallback;
import app.music.item.Album;
import app.music.item.Artist;
import app.music.item.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Selects the empty-state layout; when all three lists are empty it must hold the no-data,
     * no-connection or server-error string.
     */
    private String errorMessage;
    private RecyclerView songsRecycler, artistsRecycler, albumsRecycler;
    private LinearLayout songsLayout, artistsLayout, albumsLayout;
    /**
     * Section titles that open the full songs, artists and albums screens when tapped.
     */
    private TextView songsAllText, artistText, albumsText;
    private ApiRequester searchHelper;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Song> songs;
    private SearchView searchView;
    private ArtistAdapter2 artistListAdapter;
    private AlbumAdapter2 albumListAdapter;
    private SongCardAdapter songListAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyFrame;
    /**
     * Container for all three sections; it is hidden while a request runs.
     */
    private LinearLayout searchLayout;
    /**
     * Show each section's result count in brackets.
     */
    private TextView albumsTotalText, artistsTotalText, songsTotalText;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(final String newText) {
            // Typing alone sends no request; only a submitted query does.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            // When offline, a submission only shows a toast and the previous results stay.
            if (searchHelper.isNetworkAvailable()) {

                // Only spaces are escaped, so "blue moon" is sent as "blue%20moon";
                // SearchAlbumsFragment, opened from here, reads the same field when it starts.
                AppState.searchQuery = query.replace(" ", "%20");
                // All three lists must be emptied here because onStart clears only songs;
                // otherwise artists and albums from the previous query would stay and be counted.
                songs.clear();
                artists.clear();
                albums.clear();
                // Existing adapters are notified at once, so old rows disappear before the new
                // response arrives.
                if (SearchFragment.this.songListAdapter != null)
                    SearchFragment.this.songListAdapter.notifyDataSetChanged();
                if (SearchFragment.this.albumListAdapter != null)
                    SearchFragment.this.albumListAdapter.notifyDataSetChanged();
                if (SearchFragment.this.artistListAdapter != null)
                    SearchFragment.this.artistListAdapter.notifyDataSetChanged();
                loadSearchResults();

            } else
                Toast.makeText(SearchFragment.this.getActivity(),
                        SearchFragment.this.getResources().getString(R.string.err_internet_not_conn),
                        Toast.LENGTH_SHORT).show();

            // Returning true marks the submit as handled, so the SearchView does not fire its own
            // search action.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);
        // Maps a tapped position to a SongByCatActivity launch. The type string decides whether
        // the id and name come from artists or albums and is passed on as the type extra; any
        // other type starts the activity without extras.
        searchHelper = new ApiRequester(SearchFragment.this.getActivity(), new ItemClickListener2() {

            @Override
            public void onItemClick(int pos, String type) {
                Intent i = new Intent(SearchFragment.this.getActivity(),
                        SongByCatActivity.class);
                if (type.equals(SearchFragment.this.getString(R.string.artist))) {
                    i.putExtra("type", SearchFragment.this.getString(R.string.artist));
                    i.putExtra("id", artists.get(pos).getId());
                    i.putExtra("name", artists.get(pos).getName());
                } else if (type.equals(SearchFragment.this.getString(R.string.albums))) {
                    i.putExtra("type", SearchFragment.this.getString(R.string.albums));
                    i.putExtra("id", albums.get(pos).getId());
                    i.putExtra("name", albums.get(pos).getName());
                }

                SearchFragment.this.startActivity(i);
            }
        });

            ((MainActivity) SearchFragment.this.getActivity()).getSupportActionBar().setTitle(SearchFragment.this.getString(R.string.search));

        songs = new ArrayList<Song>();
        artists = new ArrayList<Artist>();
        albums = new ArrayList<Album>();

        LinearLayout adViewLayout = rootView.findViewById(R.id.ll_adView);
        LinearLayout adViewLayout_2 =  rootView.findViewById(R.id.ll_adView2);
        // Each of the two containers is handed to the ApiRequester to load an ad.
        searchHelper.loadAd(adViewLayout);
        searchHelper.loadAd(adViewLayout_2);

        emptyFrame = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_search);
        artistsRecycler = rootView.findViewById(R.id.rv_search_artist);
        // All three result lists scroll horizontally, each with its own layout manager, since a
        // layout manager serves only one RecyclerView.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(horizontalLayoutManagaer);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);

        albumsRecycler = rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager horizontalLayoutManagaer2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(horizontalLayoutManagaer2);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        songsRecycler = rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager horizontalLayoutManagaer3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(horizontalLayoutManagaer3);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        searchLayout = rootView.findViewById(R.id.ll_search);
        songsLayout = rootView.findViewById(R.id.ll_search_song);
        artistsLayout = rootView.findViewById(R.id.ll_search_artist);
        albumsLayout = rootView.findViewById(R.id.ll_search_albums);

        artistsTotalText =  rootView.findViewById(R.id.tv_search_artist_tot);
        albumsTotalText =  rootView.findViewById(R.id.tv_search_albums_tot);
        songsTotalText =  rootView.findViewById(R.id.tv_search_songs_tot);

        artistText = rootView.findViewById(R.id.tv_search_artist);
        songsAllText = rootView.findViewById(R.id.tv_search_songs_all);
        albumsText = rootView.findViewById(R.id.tv_search_albums);
        artistsRecycler.addOnItemTouchListener(new RecyclerClickDetector(SearchFragment.this.getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // The artist string is the type the listener above checks to read from artists;
                // the albums list below passes the albums string the same way.
                searchHelper.handleItemClick(pos, SearchFragment.this.getString(R.string.artist));
            }
        }));
        albumsRecycler.addOnItemTouchListener(new RecyclerClickDetector(SearchFragment.this.getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                searchHelper.handleItemClick(pos, SearchFragment.this.getString(R.string.albums));
            }
        }));

        songsAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSongsFragment browseFragment = new  SearchSongsFragment();

                // Hide the current fragment and open the full result list on top of it
                FragmentTransaction ft = SearchFragment.this.getFragmentManager().beginTransaction();
                // Opens the full songs list; artistText and albumsText below use the same
                // hide-and-add steps with their own tag and back stack name.
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // The fragment hidden is the one at the index equal to the back stack count. This
                // relies on each back stack entry having added exactly one fragment: with no
                // entries index 0 is hidden, and with one entry index 1.
                ft.hide(SearchFragment.this.getFragmentManager().getFragments().get(SearchFragment.this.getFragmentManager().getBackStackEntryCount()));

                // Adding rather than replacing keeps this fragment and its results alive, and
                // popping the back stack entry reverses both the hide and the add.
                ft.add(R.id.fragment, browseFragment, SearchFragment.this.getString(R.string.search_songs));
                ft.addToBackStack( SearchFragment.this.getString(R.string.search_songs));
                ft.commit();

            }
        });

        artistText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSearchFragment browseFragment = new  ArtistSearchFragment();

                FragmentTransaction ft = SearchFragment.this.getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Same hide-and-add pattern, opening the full artists search.
                ft.hide(SearchFragment.this.getFragmentManager().getFragments().get(SearchFragment.this.getFragmentManager().getBackStackEntryCount()));

                ft.add(R.id.fragment, browseFragment, SearchFragment.this.getString(R.string.search_artist));
                ft.addToBackStack( SearchFragment.this.getString(R.string.search_artist));
                ft.commit();

            }
        });

        albumsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAlbumsFragment browseFragment = new  SearchAlbumsFragment();

                FragmentTransaction ft = SearchFragment.this.getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Same hide-and-add pattern, opening the album-only search with its endless grid.
                ft.hide(SearchFragment.this.getFragmentManager().getFragments().get(SearchFragment.this.getFragmentManager().getBackStackEntryCount()));

                ft.add(R.id.fragment, browseFragment, SearchFragment.this.getString(R.string.search_albums));
                ft.addToBackStack( SearchFragment.this.getString(R.string.search_albums));
                ft.commit();

            }
        });
        // Loads results for the query already in AppState when the screen opens.
        loadSearchResults();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Requests page 1 of AppState.searchQuery with an empty type so one response carries songs,
     * artists and albums; when offline, it sets the no-connection message and shows the empty
     * state instead.
     */
    private void loadSearchResults(){
        if (searchHelper.isNetworkAvailable()) {

            SongSearchTask searchRequest = new SongSearchTask(new SongSearchCallback() {
                @Override
                public void onStart() {
                    // Only songs are cleared here; artists and albums are emptied by
                    // onQueryTextSubmit before it calls this method.
                    songs.clear();
                    emptyFrame.setVisibility(View.GONE);
                    // Both the empty frame and the results container are hidden here, because
                    // refreshEmptyState only makes visible the branch it picks.
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onResult(String flag, ArrayList<Song> songsList, ArrayList<Artist> artistList,
                                     ArrayList<Album> albumsList) {
                    if (SearchFragment.this.getActivity() != null) {
                        if (flag.equals("1")) {

                            // Set before the lists are filled, so if all three come back empty,
                            // refreshEmptyState shows the no-data layout.
                            errorMessage = SearchFragment.this.getString(R.string.err_no_data_found);
                            songs.addAll(songsList);
                            artists.addAll(artistList);
                            albums.addAll(albumsList);
                            // Counts are read after adding, so 5 albums appear as "(5)".
                            albumsTotalText.setText("(" + albums.size() + ")");
                            artistsTotalText.setText("(" + artists.size() + ")");
                            songsTotalText.setText("(" + songs.size() + ")");

                            showSearchResults();
                        } else {
                            // Any flag other than "1" is treated as a server error, and the lists
                            // are left as they were.
                            errorMessage = SearchFragment.this.getString(R.string.err_server);
                            refreshEmptyState();
                        }
                    }
                    // The spinner is hidden even when the fragment has lost its activity.
                    progressBar.setVisibility(View.GONE);
                }

            }, searchHelper.buildRequest("song_search", 1,
                    "", "", AppState.searchQuery, "", "", "", "",
                    "", "", "", "", "", "",
                    AppState.userInfo.getUserId(), "", null));
            searchRequest.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshEmptyState();
        }

    }
    /**
     * Builds new adapters for every result set, wires song taps to playback, then refreshes
     * section visibility.
     */
    private void showSearchResults() {
        songListAdapter = new SongCardAdapter(SearchFragment.this.getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The whole current song result list becomes the play queue. For example, tapping
                // the third card sets queuePosition to 2 within those songs, and queueChanged
                // flags that the queue was replaced.
                AppState.queueChanged = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playQueueActive = true;
                AppState.queuePosition = pos;
                AppState.currentQueueSection = "";
                Intent intent = new Intent(SearchFragment.this.getActivity(), PlayerService.class);
                // The play action is sent only after the queue fields are set, so they are in
                // place when the service receives it.
                intent.setAction("action.ACTION_PLAY");
                SearchFragment.this.getActivity().startService(intent);

            }

            @Override
            public void onEmpty() {

            }
        });
        songsRecycler.setAdapter(songListAdapter);
        artistListAdapter = new ArtistAdapter2(artists);
        artistsRecycler.setAdapter(artistListAdapter);
        albumListAdapter = new AlbumAdapter2(albums);
        albumsRecycler.setAdapter(albumListAdapter);

        refreshEmptyState();

    }
    /**
     * When any list has results, shows the results container and each section only if its own list
     * is non-empty. Otherwise it fills emptyFrame with the layout matching errorMessage and wires
     * that layout's retry, downloads and offline-library buttons.
     */
    public void refreshEmptyState() {
        // For example, 0 songs, 3 artists and 0 albums shows only the artists section.
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);

            if(songs.size() > 0){
                songsLayout.setVisibility(View.VISIBLE);
            }else {
                songsLayout.setVisibility(View.GONE);
            }

            if(artists.size() > 0){
                artistsLayout.setVisibility(View.VISIBLE);
            }else {
                artistsLayout.setVisibility(View.GONE);
            }


            if(albums.size() > 0){
                albumsLayout.setVisibility(View.VISIBLE);
            }else {
                albumsLayout.setVisibility(View.GONE);
            }

        } else {
            emptyFrame.setVisibility(View.VISIBLE);
            // Views from an earlier empty state are removed so only one layout is shown.
            emptyFrame.removeAllViews();

            LayoutInflater li = (LayoutInflater) SearchFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;

            // Matches against the localized strings, so errorMessage must come from the same
            // getString calls.
            if (errorMessage.equals(SearchFragment.this.getString(R.string.err_no_data_found))) {
                v = li.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(SearchFragment.this.getString(R.string.err_internet_not_conn))) {
                v = li.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(SearchFragment.this.getString(R.string.err_server))) {
                v = li.inflate(R.layout.layout_err_server, null);

            }

            TextView errText = v.findViewById(R.id.tv_empty_msg);
            errText.setText(errorMessage);

            View tryButton = v.findViewById(R.id.btn_empty_try);
            tryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry resends the current query as a fresh page-1 request.
                    loadSearchResults();

                }
            });
            View dwnButton = v.findViewById(R.id.btn_empty_downloads);
            dwnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchFragment.this.getActivity(), DownloadActivity.class);
                    SearchFragment.this.startActivity(intent);
                }
            });
            View offlineButton = v.findViewById(R.id.btn_empty_music_lib);
            offlineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchFragment.this.getActivity(), OfflineMusicActivity.class);
                    SearchFragment.this.startActivity(intent);
                }
            });
            emptyFrame.addView(v);

        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the host's menu items with this screen's search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submissions from this SearchView reach queryListener, which stores the query and reloads
        // all three lists.
        searchView.setOnQueryTextListener(queryListener);

    }

}
