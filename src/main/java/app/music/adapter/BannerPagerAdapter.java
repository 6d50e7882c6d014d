/*
 * Feeds a ViewPager with one inflated row view for each banner, showing the banner's name. Each
 * page view is also the pager's key object, and destroyItem takes that same view back out. Taps go
 * to ApiRequester.handleItemClick along with the banner label string.
 */
package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.music.item.Banner;

import com.fenrevik.songs.R;
import com.fenrevik.utils.ApiRequester;

import java.util.ArrayList;

/**
 * One page a banner; a tap goes to the helper's item listener as a banner tap.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Banner> banners;
    private final ApiRequester helper;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners, ApiRequester helper) {
        this.context = context;
        this.banners = banners;
        this.helper = helper;
    }

    @Override
    public int getCount() {
        // The page count follows the list as it stands now; the pager learns of changes only
        // through notifyDataSetChanged.
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the pager finds its page by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.row_item, container, false);
        ((TextView) page.findViewById(R.id.tv_item)).setText(banners.get(position).getName());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the page is created, and the tap is passed on with
                // the banner label string.
                helper.handleItemClick(position, context.getString(R.string.banner));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key given here is the view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }
}
