/*
 * Hosts a bottom navigation bar and a content area, R.id.fragment_dash, and swaps that area's
 * fragment when a tab is chosen. showFragment replaces the content for tab tags. For the search
 * tag it instead hides the current fragment and adds the new one on the back stack. In both cases
 * the action bar title becomes the tag. onCreateView adds four bar entries, shows the home screen
 * first, and maps the bar's click indices 0 to 3 to the home, recent, category and latest
 * fragments.
 */
package app.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrevik.songs.MainActivity;
import com.fenrevik.songs.OfflineMusicActivity;
import com.fenrevik.songs.R;
import com.fenrevik.utils.ApiRequester;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.k;
import com.irfaan008.irbottomnavigation.l;

public class DashboardFragment extends Fragment {

    private FragmentManager fragmentManager;
    /**
     * Static, so every instance shares one reference, and each onCreateView overwrites it.
     */
    static SpaceNavigationView bottomNav;
    ApiRequester helper;

    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Matches the tag against the localized search label.
        if (tag.equals(getString(R.string.search))) {
            // Hides the fragment at the index equal to the back-stack entry count. The search
            // fragment then goes on top, and Back reverses the change.
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            // Replacing without a back-stack entry means Back does not return to a previously
            // chosen tab.
            ft.replace(R.id.fragment_dash, fragment, tag);
        }
        ft.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);
    }

    public DashboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        fragmentManager = getFragmentManager();
        helper = new ApiRequester(getActivity());
        bottomNav = (SpaceNavigationView) v.findViewById(R.id.space);
        bottomNav.m(savedInstanceState);
        bottomNav.f(new k(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.f(new k(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.f(new k(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.f(new k(getString(R.string.latest), R.mipmap.ic_latest));

        if (helper.shouldHideView()) {
            v.findViewById(R.id.view1).setVisibility(View.GONE);
        }

        // The home screen is shown on every view creation, whatever savedInstanceState holds.
        showFragment(new HomeFragment(), getString(R.string.home));
        bottomNav.setSpaceOnClickListener(new l() {
            @Override
            public void a(int itemIndex, String itemName) {
                Fragment fragment = null;
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        showFragment(fragment, getString(R.string.home));
                        break;

                    case 1:
                        fragment = new RecentFragment();
                        // Index 1 titles the screen with the recently_played string, not the
                        // recent label used on the bar.
                        showFragment(fragment, getString(R.string.recently_played));
                        break;

                    case 2:
                        fragment = new CategoryFragment();
                        showFragment(fragment, getString(R.string.categories));
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        showFragment(fragment, getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void b() {
                // go to music library screen
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void c(int itemIndex, String itemName) {

            }

        });

        return v;
    }

}
