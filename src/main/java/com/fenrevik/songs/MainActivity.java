/*
 * The app's main screen hosts a navigation drawer and a single content container and swaps music
 * fragments into it. onCreate inflates the content, sets up the login menu items, the API helper
 * and the ad manager, then loads the remote config when online or the offline settings when not,
 * and always opens the dashboard. Every drawer item that shows a fragment goes through
 * replaceFragment, which uses the fragment's title as its tag, back-stack name and action bar
 * title. onBackPressed later reads that tag back. Shared state lives in the AppState statics
 * (login, update, ad network and open flags) and in the drawer, sliding panel and dialog fields
 * from the base activity.
 */
package com.fenrevik.songs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.albums.AlbumListFragment;
import app.albums.AlbumsFragment;
import app.albums.AllSongsFragment;
import app.albums.ArtistFragment;
import app.albums.DashboardFragment;
import app.music.fragments.DownloadsFragment;
import app.music.fragments.FavouriteFragment;
import app.music.fragments.MyPlaylistFragment;
import app.music.listener.AdCallback;
import app.music.listener.ConfigCallback;
import app.music.asynctask.DataTask;

import com.fenrevik.utils.AdManager;
import com.fenrevik.utils.AdMobAds;
import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.OtherAds;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ext.app.context.locale.LocaleHelper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    /**
     * Assigned in onCreate and passed to every replaceFragment call, so no fragment swap may
     * happen before onCreate has run.
     */
    FragmentManager fragmentManager;
  
    AdManager adManager;
    ApiRequester authController;
    MenuItem loginMenuItem,profileMenuItem;
    /**
     * Only the profile item's visibility changes; the login item stays visible and switches
     * between logout and login text and icon according to AppState.isLogged. The null check on
     * loginMenuItem lets this run even if the drawer menu lacks that item.
     */
    private void updateLoginMenu() {
        if (loginMenuItem != null) {
            if (AppState.isLogged) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The custom dialog theme is applied only on API 21 and above; older devices get the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing the activity leads to onDestroy, which clears AppState.isAppOpen and may
                // stop the player service.
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showDashboard() {

        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    public void loadAppConfig() {

        // DataTask runs in the background and reports through onEnd. Both authController and
        // adManager must already exist when it is called, as onCreate makes sure.
        new DataTask(this, new ConfigCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                // The codes "-2" and "-1" are the failure replies: "-2" shows the server message
                // as is, and "-1" shows it under the unauthorized-access title. Any other code
                // counts as success.
                if (success.equals("-1") || success.equals("-2")) {
                    if (success.equals("-2")) {
                        authController.showMessageDialog(message);

                    } else {
                        authController.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                } else {
                    String version_code = "";
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // The installed versionCode is turned into a string so it can be compared
                        // with AppState.appVersionCode. For example, a server value "12" with an
                        // installed 11 gives "12" vs "11", which do not match and trigger the
                        // update alert when the update flag is set.
                        version_code = String.valueOf(pinfo.versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (AppState.isAppUpdate && !AppState.appVersionCode.equals(version_code)) {
                        // While an update is pending, adManager.init and applySettings are
                        // skipped.
                        authController.showUpdateAlert(AppState.appUpdateMessage, false);
                    } else {
                        adManager.init();
                        appHelper.applySettings();
                    }
                    // The ad SDK is set up on every successful reply, whether or not an update
                    // alert is shown: AdMob for "admob" and the other provider for any other
                    // value.
                    if (AppState.adNetwork.equals("admob")) {
                        new AdMobAds(getApplicationContext()).init();
                    } else {
                        new OtherAds(getApplicationContext()).init();
                    }
                }
            }
        }).execute();
    }

    public void replaceFragment(Fragment f, String title, FragmentManager fragmentManager) {
        // Clears the back stack, requesting one pop for each entry the loop sees, so the drawer
        // never stacks screens on top of earlier drawer choices.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // A non-dashboard screen is added over the fragment it hides, so that fragment keeps its
        // state and the new one can be popped. The dashboard instead replaces the container's
        // contents and is never put on the back stack, so it is the screen back navigation falls
        // through to.
        if (!title.equals(getString(R.string.dashboard))) {
            // The fragment picked to hide is the one whose list position equals the back-stack
            // depth, for example position 0 when the stack is empty.
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, f, title);
            fragmentTransaction.addToBackStack(title);
        } else {
            fragmentTransaction.replace(R.id.fragment, f, title);
        }
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(title);
        // A full-screen expanded player panel would cover the new screen, so it is collapsed after
        // every switch.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity attaches it, so this activity's resources,
        // including the string titles used as fragment tags, are read through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate must run first, because navigationView and the
        // content_frame container are used right after it.
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);
        Menu menuNav = navigationView.getMenu();

        loginMenuItem = menuNav.findItem(R.id.nav_login);
        profileMenuItem = menuNav.findItem(R.id.nav_profile);

        menuNav.findItem(R.id.nav_suggest);


        updateLoginMenu();

        // Marks the app as open for code that reads AppState.isAppOpen; onDestroy resets it.
        AppState.isAppOpen = true;
        authController = new ApiRequester(this);
        authController.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        adManager = new AdManager(this, new AdCallback() {
            @Override
            public void onComplete() {

            }
        });

        if (authController.isNetworkAvailable()) {

           // Online start: settings and ads are set up in the config callback once the server
           // replies. The offline branch sets them up at once from stored settings.
           loadAppConfig();

        } else {
            adManager.init();
            appHelper.loadSettings();
            loadOfflineData();
            updateOfflineViews();

        }
        // The dashboard is shown right away, without waiting for the config reply.
        showDashboard();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Fragment f_;
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.nav_home:
                f_ = new DashboardFragment();
                replaceFragment(f_, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_allsongs:
                f_ = new AllSongsFragment();
                replaceFragment(f_, getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_favourite:
                f_ = new FavouriteFragment();
                replaceFragment(f_, getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                // The downloads screen opens only if checkPermission reports access. Otherwise
                // onRequestPermissionsResult opens it once request code 1 is granted.
                if (checkPermission()) {
                    f_ = new DownloadsFragment();
                    replaceFragment(f_, getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_playlist:
                f_ = new AlbumsFragment();
                replaceFragment(f_, getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_albums:
                f_ = new AlbumListFragment();
                replaceFragment(f_, getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                f_ = new ArtistFragment();
                replaceFragment(f_, getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_music_library:
                Intent ii = new Intent(MainActivity.this, OfflineMusicActivity.class);
                startActivity(ii);
                break;
            case R.id.nav_myplaylist:
                f_ = new MyPlaylistFragment();
                replaceFragment(f_, getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_suggest:
                startActivity(new Intent(this, SuggestionActivity.class));
                break;
            case R.id.nav_login:
                authController.clickLogin();
                break;


        }
        // The drawer is closed for every item, including those that start another activity or do
        // nothing. Returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes, in order, the drawer, an open dialog and the expanded player panel.
        // Only after that does it pop a screen or ask to exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // Reads the tag of the fragment at the list position equal to the back-stack depth.
            // With one stacked screen, for example, this is position 1.
            String backStakeName = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
            // Tags naming a home-type screen re-check the home item in the drawer. The tag also
            // becomes the action bar title before the default back handling pops the stack.
            if (backStakeName.equals(getString(R.string.dashboard)) || backStakeName.equals(getString(R.string.home))
                    || backStakeName.equals(getString(R.string.categories)) ||
                    backStakeName.equals(getString(R.string.latest))) {
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(backStakeName);
            super.onBackPressed();
        } else {
            // With nothing left to close or pop, back asks for confirmation instead of leaving at
            // once.
            showExitDialog();
        }
    }


    @Override
    protected void onResume() {
        // The login state can change while other screens are in front, so the drawer menu is
        // refreshed every time this activity resumes.
        updateLoginMenu();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AppState.isAppOpen = false;
        // stop the player service when nothing is playing
        if (PlayerService.player != null) {
            if (!PlayerService.player.isPlaying()) {
                // A player that is still playing is left running, so playback continues after this
                // activity is destroyed. The stop is sent as an intent action to the service
                // instead of calling the player directly.
                Intent i = new Intent(getApplicationContext(), PlayerService.class);
                i.setAction("action.ACTION_STOP");
                startService(i);
            }
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is cancelled, counts as denied.
                boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (success) {
                    replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }else {
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.err_cannot_use_features),Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
