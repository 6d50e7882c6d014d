/*
 * Shows the albums of one artist in a paginated two-column grid, below the artist's name and an
 * all-songs row. The Artist is passed in as a serialized argument under "item". onCreateView reads
 * the artist, binds the views and listeners, then calls loadArtistAlbums for the first page. That
 * method sends an artist_album_list request carrying the artist id, and its listener either
 * appends a non-empty page to the shared albums list or sets errorText for updateView.
 * Scroll-triggered loads reuse the same method, coordinated by the page, endReached, loading and
 * reloading fields, and the ApiRequester click callback opens SongByCatActivity for one album or
 * for all of the artist's songs.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevik.songs.DownloadActivity;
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
import app.music.item.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ArtistAlbumsFragment extends Fragment {

    /**
     * Two-column grid manager; the span lookup reads its span count so the footer row can cover
     * both columns.
     */
    private GridLayoutManager gridLayoutManager;
    private RecyclerView albumsRecycler;
    /**
     * Backing list handed to the adapter; pages are appended to this same object, so later batches
     * only need a notify.
     */
    private ArrayList<Album> albums;
    /**
     * Null until showAlbums creates it for the first non-empty page.
     */
    private AlbumAdapter albumAdapter;

    /**
     * Header label filled with the artist's name in onCreateView.
     */
    private TextView artistNameView;
    /**
     * Tapping this row asks for all of the artist's songs rather than a single album.
     */
    private LinearLayout allSongsLayout;

    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * Selects the error layout in updateView by comparing it with the three error string
     * resources.
     */
    private String errorText;

    /**
     * Next page to request. It starts at 1 and increases only when a reply carries albums, so
     * after a failure the same page is requested again.
     */
    private int page = 1;
    /**
     * endReached stops scroll loads after an empty page. loading prevents overlapping scroll loads
     * until a reply or the no-network branch clears it. reloading, once set by the scroll
     * listener, makes showAlbums notify the existing adapter.
     */
    private Boolean endReached = false, reloading = false, loading = false;
    /**
     * Made in onCreateView, before the first load; used for the network check, for request
     * building and for the unauthorized dialog.
     */
    private ApiRequester listController;
    /**
     * Read from the arguments in onCreateView; its id filters the request and its name fills the
     * header.
     */
    private Artist artist;


    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * the artist comes from the arguments.
     */
    public ArtistAlbumsFragment() {
        // Required empty public constructor
    }


    //method to receive query from search box
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves ongoing typing to SearchView; only a submitted query opens
            // the search screen.
            return false;
        }

        // For example, submitting "old hits" stores old%20hits in AppState.searchQuery before
        // SearchAlbumsFragment is added.
        @Override
        public boolean onQueryTextSubmit(String s) {
            //get search query and replace space with %20
            AppState.searchQuery = s.replace(" ", "%20");

            //open SearchAlbumsFragment for the search query
            Fragment fragment = new SearchAlbumsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment to hide is taken from the manager's fragment list at the index equal to
            // the back-stack entry count; with an empty back stack, that is index 0.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            // With the transaction on the back stack, Back removes the search fragment and shows
            // the hidden one again.
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();

            // True marks the submit as handled by this listener.
            return true;
        }
    };



    //method to load artist albums
    private void loadArtistAlbums() {
        // Without a network, no task starts: the internet error layout is shown and loading is
        // cleared, so a later scroll may retry.
        if (listController.isNetworkAvailable()) {
            // onStart runs before the request and onEnd applies the reply.
            AlbumResponseListener loadAlbums = new AlbumResponseListener() {
                @Override
                public void onEnd(String status, String msg, String errorMsg, ArrayList<Album> responseItems) {
                    // The reply may come after the fragment is detached; then nothing is updated
                    // and loading is left set.
                    if (getActivity() != null) {
                        // Status "1" means the server replied; anything else shows the server
                        // error. Within such a reply, msg "-1" opens the unauthorized-access
                        // dialog without changing the list.
                        if (status.equals("1")) {
                            if (msg.equals("-1")) {
                                listController.showErrorDialog(getString(R.string.error_unauth_access), errorMsg);
                            } else {
                                if (responseItems.size() != 0) {
                                    // The page moves on only when albums arrive. For example, if
                                    // page 1 returns albums, page becomes 2, and the next scroll
                                    // load asks for page 2.
                                    page++;
                                    albums.addAll(responseItems);
                                    showAlbums();
                                } else {
                                    // An empty page marks the end, so scroll loads stop for this
                                    // fragment.
                                    endReached = true;
                                    errorText = getString(R.string.err_no_albums_found);
                                    try {
                                        // The adapter is still null if the very first page is
                                        // empty, so the exception is caught and the no-albums
                                        // layout is still shown.
                                        albumAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With albums already listed, the grid stays; with none, the
                                    // no-albums layout appears.
                                    updateView();
                                }
                            }
                        } else {
                            errorText = getString(R.string.err_server);
                            updateView();
                        }
                        // Runs after every reply received while the fragment is attached, so the
                        // spinner is hidden and the loading guard released.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {

                    // Only a load into an empty list replaces the screen with the spinner; loads
                    // of later pages keep the grid in place.
                    if (albums.size() == 0) {
                        albums.clear();

                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The artist id fills the fourth argument of buildRequest, which limits the request to
            // this artist; page is passed both in the request and to execute.
            new AlbumRequestTask(loadAlbums, listController.buildRequest("artist_album_list", page, "", artist.getId(), "", "",
                    "", "", "", "", "", "", "", "",
                    "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorText = getString(R.string.err_internet_not_conn);
            updateView();
            loading = false;
        }
    }


    //method to show albums
    private void showAlbums() {
        // The first batch attaches a new adapter and switches the view to the grid. Later batches
        // are already in the shared list, so a notify is enough.
        if (!reloading) {
            albumAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumAdapter);
            updateView();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }


    //method to update view based on data arrayList data size
    public void updateView() {
        // Any loaded album keeps the grid. The error layout appears only for an empty list, so a
        // failed later page does not hide albums already shown.
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the previous error view before a new one is added, so repeated calls do not
            // stack layouts.
            emptyContainer.removeAllViews();

            View emptyView = null;

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // errorText must equal one of these three strings. The chosen layout is expected to
            // contain tv_empty_msg and the three buttons bound below.
            if (errorText.equals(getString(R.string.err_no_albums_found))) {
                emptyView = vi.inflate(R.layout.layout_err_nodata, null);
            } else if (errorText.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = vi.inflate(R.layout.layout_err_internet, null);
            } else if (errorText.equals(getString(R.string.err_server))) {
                emptyView = vi.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorText);

            //retry button click to reload data
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the same load path with the unchanged page, so the failed page is
                    // asked for again.
                    loadArtistAlbums();
                }
            });

            //button click to open DownloadActivity
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            //button click to open OfflineMusicActivity
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(emptyView);
        }
    }


    //creating menu list item click/open
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing menu items, so only this fragment's search entry appears.
        menu.clear();
        //inflating menu
        inflater.inflate(R.menu.menu_search, menu);

        //getting search menu button and using it on toolbar
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The search item's action view is a SearchView, and submitted queries go to
        // searchListener.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to container.
        View rootView = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        //initializing listController object
        listController = new ApiRequester(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // type picks the target. "all" opens every song of the artist and ignores
                // position, while "" opens the album at position. Any other value starts the
                // activity with no extras.
                switch (type) {
                    case "all":
                        //starting SongByCatActivity through intent for displaying artist all songs
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;

                    case "":
                        //starting SongByCatActivity through intent for displaying songs from selected album
                        intent.putExtra("type", getString(R.string.albums));
                        // The album is read from the adapter at the tapped position, so the
                        // adapter must exist when an album is clicked.
                        intent.putExtra("id", albumAdapter.getItem(position).getId());
                        intent.putExtra("name", albumAdapter.getItem(position).getName());
                        break;

                }
                startActivity(intent);
            }
        });

        // Created before the first load, because both request callbacks and updateView read it.
        albums = new ArrayList<>();

        // The fragment must be created with arguments holding an Artist under "item". It is read
        // here because the first request and the header both need it.
        artist = (Artist) getArguments().getSerializable("item");

        //getting  instances of views
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        artistNameView = rootView.findViewById(R.id.tv_artist);
        allSongsLayout = rootView.findViewById(R.id.ll_artist_all_songs);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);

        //defining grid recycler view layout for displaying albums data
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // A footer row spans every column and each album takes one; with 2 spans, a trailing
        // footer fills the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (albumAdapter.isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Turns off nested scrolling for the grid, so it does not pass nested scroll events to a
        // scrolling parent.
        albumsRecycler.setNestedScrollingEnabled(false);
        albumsRecycler.setLayoutManager(gridLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Declares that content changes do not change the RecyclerView's own size, which lets it
        // skip re-measuring itself.
        albumsRecycler.setHasFixedSize(true);
        // Fills the header before any albums load, so the name shows while the spinner is up.
        artistNameView.setText(artist.getName());

        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is only a filler; the "all" branch of the click callback does not
                // read position.
                listController.handleItemClick(0, "all");
            }
        });

        //on album item click open the album
        albumsRecycler.addOnItemTouchListener(new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An empty type selects the single-album branch of the click callback for the
                // tapped position.
                listController.handleItemClick(position, "");
            }
        }));

        //on scroll of recycler view set listener for pagination
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                //checking and loading more albums if end is not reached
                if (!endReached && !loading) {
                    // Set before posting, so further scroll callbacks are ignored until this load
                    // ends.
                    loading = true;
                    // A zero-delay post runs the load on a later pass of the main loop, after the
                    // scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once set, reloading stays true for the life of the fragment, so
                            // every later result refreshes the existing adapter.
                            reloading = true;
                            loadArtistAlbums();
                        }
                    }, 0);
                }
            }
        });

        //loading albums data
        loadArtistAlbums();

        //setting support Action bar menu items for this fragment and calling onCreateOptionsMenu method
        setHasOptionsMenu(true);

        // setHasOptionsMenu above makes the host call onCreateOptionsMenu, which puts the search
        // item in the toolbar.
        return rootView;
    }

}
