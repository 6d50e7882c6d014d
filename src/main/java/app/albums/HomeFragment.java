/*
 * Builds the home screen: one server request brings banners, albums, artists and trending songs,
 * and recently played songs come from local storage. These fill a banner pager and four horizontal
 * lists, and sections with too few items are hidden. Taps on list items go through an ApiRequester
 * built with a click listener keyed by section label, which starts the player service, opens an
 * artist's albums fragment or launches the category song screen. Song taps also replace the shared
 * play queue in AppState when the tapped section differs from the queue's current one. A
 * Handler-driven runnable advances the banner pager, rescheduled on each page change and paused or
 * resumed with the lifecycle.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.music.adapter.AlbumAdapter2;
import app.music.adapter.ArtistAdapter2;
import app.music.adapter.BannerPagerAdapter;
import app.music.adapter.SongCardAdapter;
import app.music.asynctask.HomeDataLoader;
import app.music.listener.HomeDataListener;
import app.music.listener.ItemClickListener;
import app.music.listener.ItemClickListener2;
import app.music.item.Album;
import app.music.item.Artist;
import app.music.item.Banner;
import app.music.item.Song;

import com.fenrevik.songs.BaseActivity;
import com.fenrevik.songs.DownloadActivity;
import com.fenrevik.songs.MainActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.PlayerService;
import com.fenrevik.songs.R;
import com.fenrevik.songs.SongByCatActivity;
import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;
import com.fenrevik.utils.RecyclerClickDetector;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * Set to a success or server-error string inside the load callback; only the server-error
     * value is shown, in the empty view's message text.
     */
    private String errorMessage;
    private FrameLayout emptyContainer;
    private EnchantedViewPager bannerPager;
    /**
     * homeContent wraps all loaded sections and stays hidden until a successful load; the four
     * section layouts are toggled one by one in updateSectionVisibility.
     */
    private LinearLayout homeContent, albumLayout, artistLayout, trendingLayout, recentLayout, adContainer, adContainer2;
    private RecyclerView artistList, albumsList, songsList, recentList;
    private CircularProgressBar progressBar;
    private ApiRequester musicHelper;
    /**
     * Backing lists for the adapters and for position lookups in the click listener; they are
     * filled once with addAll in the success branch and never cleared here.
     */
    private ArrayList<Song> recentSongs, trendingSongs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Banner> banners;
    private SongCardAdapter trendingAdapter, recentAdapter;
    private BannerPagerAdapter bannerAdapter;
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter2 albumAdapter;
    /**
     * Assigned near the end of onCreateView, after loadHomeData has been called; the handler posts
     * read this field when the load callback or a page change fires.
     */
    private Runnable autoSlideRunnable;
    /**
     * Becomes TRUE only when the runnable first runs, so onPause and onResume leave the timer
     * alone until at least one slide has happened.
     */
    private Boolean autoSlideActive = false;
    /**
     * A no-argument Handler posts to the Looper of the thread that constructs the fragment; the
     * auto-slide runnable runs there, so it can touch the pager directly.
     */
    private final Handler handler = new Handler();
    private TextView songsAllLink, recentAllLink, artistAllLink, albumsAllLink;
    /**
     * Source of the recently played songs merged in after a successful load.
     */
    private LocalSongStore localSongStore;
    /**
     * Holds "trend" or "recent" for the section last tapped; it is compared with
     * AppState.currentQueueSection to decide whether the shared queue must be rebuilt.
     */
    private String selectedSection = "";

    @Override
    public void onPause() {
        // Stops the pending slide so the pager does not advance while the fragment is paused.
        if (autoSlideActive) {
            try {
                this.handler.removeCallbacks(this.autoSlideRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts the slide timer with a fresh 3-second delay; removing first keeps a single
        // pending runnable even if one is still queued.
        if (autoSlideActive) {
            try {
                this.handler.removeCallbacks(this.autoSlideRunnable);
                this.handler.postDelayed(this.autoSlideRunnable, 3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first keeps items from other fragments' menus from piling up when this
        // fragment's menu is rebuilt.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // With collapse-action-view, the search field collapses to an icon and expands when
        // tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(this.queryListener);
        // The search view submits through queryListener, which opens SearchFragment over the home
        // fragment.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);
        // The anonymous listener receives a position and a section label. The label picks the
        // action, and the position indexes the matching list: artists, albums or banners. Labels
        // for songs and recent fall through to the service start at the end; labels not listed
        // return without doing anything.
        this.musicHelper = new ApiRequester(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String name) {
                Intent intent;
                // Songs and recent only build a PlayerService intent here; which song plays comes
                // from AppState.queuePosition, set by the card click listeners before they call
                // handleItemClick.
                if (name.equals(getString(R.string.songs))) {
                    intent = new Intent(getActivity(), PlayerService.class);
                } else if (name.equals(getString(R.string.recent))) {
                    intent = new Intent(getActivity(), PlayerService.class);
                } else if (name.equals(getString(R.string.artist))) {
                    // The artist object travels as a serializable "item" argument; the new
                    // fragment is added on top, not replacing, so home keeps its state when the
                    // user goes back.
                    Fragment f = new ArtistAlbumsFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("item", artists.get(position));
                    f.setArguments(bundle1);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index in getFragments() equals the current
                    // back-stack count; with an empty back stack that is index 0.
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, f, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                    return;
                } else if (name.equals(getString(R.string.albums))) {
                    // Albums and banners both open SongByCatActivity; the "type" extra carries the
                    // section label, and id and name come from the tapped item.
                    Intent intent1 = new Intent(getActivity(), SongByCatActivity.class);
                    intent1.putExtra("type", getString(R.string.albums));
                    intent1.putExtra("id", albums.get(position).getId());
                    intent1.putExtra("name", albums.get(position).getName());
                    startActivity(intent1);
                    return;

                } else if (name.equals(getString(R.string.banner))) {
                    Intent intent2 = new Intent(getActivity(), SongByCatActivity.class);
                    intent2.putExtra("type", getString(R.string.banner));
                    intent2.putExtra("id", banners.get(position).getId());
                    intent2.putExtra("name", banners.get(position).getName());
                    startActivity(intent2);
                    return;
                } else {
                    // Unknown labels return here, so intent is never used uninitialised below.
                    return;
                }
                // The service receives the play action only for the songs and recent labels; every
                // other branch has already returned.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        localSongStore = new LocalSongStore(getActivity());
        this.adContainer = (LinearLayout) view.findViewById(R.id.ll_adView);
        this.adContainer2 = (LinearLayout) view.findViewById(R.id.ll_adView2);
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_home);
        emptyContainer = view.findViewById(R.id.fl_empty);
        // Inflated with no parent and then added to emptyContainer by hand, so one error layout
        // serves both the offline case and a failed server response.
        View empty = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(empty);
        empty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the whole load, which first checks the network again.
                loadHomeData();
            }
        });
        empty.findViewById(R.id.btn_empty_downloads).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent1);
                }
            }
        );
        empty.findViewById(R.id.btn_empty_music_lib).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent1);
                }
            }
        );
        // Pager setup calls on the EnchantedViewPager before any adapter is attached.
        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        bannerPager.a0();
        bannerPager.b0();
        this.artistList = (RecyclerView) view.findViewById(R.id.rv_home_artist);
        // All four lists scroll horizontally with fixed size; each gets its adapter only after
        // data arrives in the load callback.
        artistList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        albumsList = (RecyclerView) view.findViewById(R.id.rv_home_albums);
        albumsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);
        this.songsList = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        songsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);
        this.recentList = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        recentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        homeContent = (LinearLayout) view.findViewById(R.id.ll_home);
        trendingLayout = (LinearLayout) view.findViewById(R.id.ll_trending);
        artistLayout = (LinearLayout) view.findViewById(R.id.ll_artist);
        albumLayout = (LinearLayout) view.findViewById(R.id.ll_albums);
        recentLayout = (LinearLayout) view.findViewById(R.id.ll_recent);
        artistAllLink = (TextView) view.findViewById(R.id.tv_home_artist_all);
        songsAllLink = (TextView) view.findViewById(R.id.tv_home_songs_all);
        albumsAllLink = (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllLink = (TextView) view.findViewById(R.id.tv_home_recent_all);
        // The load starts before the listeners below are attached; the callback arrives later on
        // the loader, so the lists and pager are fully set up by then.
        loadHomeData();

        // Artist and album taps come from a touch detector on the RecyclerView, while song cards
        // report taps through SongCardAdapter's own listener; both end up in
        // musicHelper.handleItemClick with a section label.
        artistList.addOnItemTouchListener(
            new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    musicHelper.handleItemClick(position, getString(R.string.artist));
                }
            })
        );
        albumsList.addOnItemTouchListener(
            new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    musicHelper.handleItemClick(position, getString(R.string.albums));
                }
            })
        );
        // Each "see all" link pushes a list fragment over home the same way an artist tap does,
        // tagging the transaction and titling the action bar with the same label.
        artistAllLink.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArtistFragment artistFragment = new ArtistFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, artistFragment, getString(R.string.artist));
                    transaction.addToBackStack(getString(R.string.artist));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));

                }
            }
        );
        albumsAllLink.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlbumListFragment albumFragment = new AlbumListFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, albumFragment, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                }
            }
        );
        // Uses the all_songs label for the tag, the back-stack name and the toolbar title.
        songsAllLink.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AllSongsFragment allsongsFragment = new AllSongsFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, allsongsFragment, getString(R.string.all_songs));
                    transaction.addToBackStack(getString(R.string.all_songs));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));

                }
            }
        );
        // Exceptions from the bottom navigation call are caught and printed, so a failure leaves
        // the screen unchanged.
        recentAllLink.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DashboardFragment.bottomNav.i(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
        // Every page change, whether swiped by hand or made by the runnable, restarts the 3-second
        // countdown, so a manual swipe gets a full interval before the next automatic move.
        bannerPager.addOnPageChangeListener(
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Removing before posting keeps a single pending runnable, however often pages
                    // change.
                    handler.removeCallbacks(autoSlideRunnable);
                    handler.postDelayed(autoSlideRunnable, 3000L);
                }
            }
        );
        // advances the banner pager, wrapping back to the first page
        this.autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Marking active here, not when first posted, is what lets onPause and
                    // onResume start managing the timer.
                    autoSlideActive = Boolean.TRUE;
                    // Wraps around at the end: with 4 banners, current item 3 equals 4 - 1, so the
                    // pager goes back to 0; from item 1 it moves to 2.
                    if (bannerPager.getCurrentItem() == bannerAdapter.getCount() - 1) {
                        bannerPager.setCurrentItem(0, true);
                    } else {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                    }
                    // setCurrentItem above already triggers onPageSelected, which reposts;
                    // removing again here still leaves exactly one pending post.
                    handler.removeCallbacks(autoSlideRunnable);
                    handler.postDelayed(autoSlideRunnable, 3000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return view;
    }

    /**
     * Only submission does anything; the query is stored in AppState and SearchFragment is
     * expected to read it from there.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces are encoded before storing, so "rock music" becomes "rock%20music"; no other
            // characters are escaped.
            AppState.searchQuery = s.replace(" ", "%20");
            SearchFragment searchFragment = new SearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides by the home tag instead of by back-stack index, unlike the list links.
            transaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            return true;
        }
    };

    /**
     * The recent section needs at least three songs, the others at least one: with 2 recent songs
     * and 10 trending, recent is hidden and trending shown.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (trendingSongs.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }
        if (artists.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        if (albums.size() == 0) {
            albumLayout.setVisibility(View.GONE);
        } else {
            albumLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline, the request is skipped and the error view shows the no-connection text with a retry
     * button; online, the loader runs with the listener below.
     */
    private void loadHomeData() {
        ///load home banners and data from server
        if (musicHelper.isNetworkAvailable()) {
            new HomeDataLoader(new HomeDataListener() {
                @Override
                public void onStart() {
                    // Hides everything but the spinner while the request runs; the spinner is
                    // hidden again once a response arrives with the fragment still attached.
                    emptyContainer.setVisibility(View.GONE);
                    homeContent.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHomeDataLoaded(String status, String message, ArrayList<Banner> sliders, ArrayList<Album> albumList, ArrayList<Artist> artistItems, ArrayList<Song> songList) {
                    // A response arriving after the fragment detached skips all UI work, since
                    // getActivity, getString and the adapters need a host.
                    if (getActivity() != null) {
                        // Status "1" is success; the lists are appended to, so they start empty on
                        // the first successful load.
                        if (status.equals("1")) {

                            banners.addAll(sliders);
                            albums.addAll(albumList);
                            artists.addAll(artistItems);
                            trendingSongs.addAll(songList);
                            // Recently played songs come from local storage, not the server
                            // response.
                            recentSongs.addAll(localSongStore.getRecentSongs(true, "15"));
                            // Autoplay happens only when nothing is queued: the trending songs
                            // become the queue and the first one plays, tagged with the "home"
                            // source.
                            if (AppState.playQueue.size() == 0 && songList.size() > 0) {
                                AppState.playQueue.addAll(songList);
                                ((BaseActivity) getActivity()).playSong(AppState.playQueue.get(0), "home");
                            }
                            //hide the sections that have no items

                            updateSectionVisibility();

                            //banner data for view pager

                            bannerAdapter = new BannerPagerAdapter(getActivity(), banners, musicHelper);
                            // A new adapter is built from the filled banners list and musicHelper,
                            // which also handles banner taps.
                            bannerPager.setAdapter(bannerAdapter);

                            // With three or more banners the pager starts on the second page,
                            // index 1; with one or two it stays on index 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }

                            // One banner never auto-slides; two or more start the first slide
                            // after 4 seconds, and later ones run every 3 seconds.
                            if (bannerAdapter.getCount() > 1) {
                                handler.removeCallbacks(autoSlideRunnable);
                                handler.postDelayed(autoSlideRunnable, 4000L);
                            }

                            //artist list
                            artistAdapter = new ArtistAdapter2(artists);
                            artistList.setAdapter(artistAdapter);

                            //trending data
                            trendingAdapter = new SongCardAdapter(getActivity(), trendingSongs,
                                new ItemClickListener() {
                                    @Override
                                    public void onEmpty() {

                                    }

                                    @Override
                                    public void onItemClick(int position) {
                                        // Playback needs the network; offline, a toast is shown
                                        // and the queue is left untouched.
                                        if (musicHelper.isNetworkAvailable()) {
                                            AppState.playQueueActive = true;
                                            selectedSection = "trend";
                                            // The queue is rebuilt only when it came from another
                                            // section: if it already holds trending songs, tapping
                                            // card 2 just moves queuePosition to 2 and leaves
                                            // queueChanged as it was.
                                            if (!AppState.currentQueueSection.equals(selectedSection)) {
                                                AppState.playQueue.clear();
                                                AppState.playQueue.addAll(trendingSongs);
                                                AppState.currentQueueSection = selectedSection;
                                                AppState.queueChanged = true;
                                            }
                                            // Set before handleItemClick so the service, started
                                            // through the songs branch of the listener, finds the
                                            // position already updated.
                                            AppState.queuePosition = position;
                                            musicHelper.handleItemClick(position, getString(R.string.songs));
                                        } else {
                                            Toast.makeText(
                                                getActivity(),
                                                getResources().getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }
                                }
                            );
                            songsList.setAdapter(trendingAdapter);

                            //recent data
                            recentAdapter = new SongCardAdapter(getActivity(),
                                recentSongs,
                                new ItemClickListener() {
                                    @Override
                                    public void onEmpty() {

                                    }

                                    @Override
                                    public void onItemClick(int position) {
                                        // Same queue rules as trending, keyed by "recent" and
                                        // filled from recentSongs.
                                        if (musicHelper.isNetworkAvailable()) {
                                            selectedSection = "recent";
                                            AppState.playQueueActive = true;
                                            if (!AppState.currentQueueSection.equals(selectedSection)) {
                                                AppState.playQueue.clear();
                                                AppState.playQueue.addAll(recentSongs);
                                                AppState.currentQueueSection = selectedSection;
                                                AppState.queueChanged = true;
                                            }
                                            AppState.queuePosition = position;
                                            // The recent label reaches the same PlayerService
                                            // start as songs in the listener given to
                                            // ApiRequester.
                                            musicHelper.handleItemClick(position, getString(R.string.recent));
                                        } else {
                                            Toast.makeText(
                                                getActivity(),
                                                getResources().getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }
                                }
                            );
                            recentList.setAdapter(recentAdapter);

                            //album adapter
                            albumAdapter = new AlbumAdapter2(albums);
                            albumsList.setAdapter(albumAdapter);
                            // Content is revealed only after all adapters are attached, so
                            // sections never show up empty mid-setup.
                            homeContent.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);

                        } else if (status.equals("-2")) {
                            // A "-2" status passes the server's message to showError. Any other
                            // status except "1" shows err_server; homeContent stays hidden
                            // from onStart.
                            musicHelper.showMessageDialog(message);
                        } else {
                            // Any status other than "1" and "-2" shows the server error with its
                            // retry and offline options.
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // Reached by all three status branches while attached; the offline branch
                        // hides the spinner itself.
                        progressBar.setVisibility(View.GONE);
                    }
                    // Both ad slots are requested after every response, whether or not it
                    // succeeded or the fragment is still attached.
                    musicHelper.loadAd(adContainer);
                    musicHelper.loadAd(adContainer2);
                }
            },
             musicHelper.buildRequest("home_new", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId(), "", null)
            ).execute();
        } else {
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_internet_not_conn));
            // homeContent keeps its current visibility here; only the error view and the spinner
            // change.
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unlike onPause, a pending slide is removed even before the first one has run.
        try {
            // Stops the slide loop, which would otherwise keep reposting itself through the
            // handler after the fragment is gone.
            this.handler.removeCallbacks(autoSlideRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
