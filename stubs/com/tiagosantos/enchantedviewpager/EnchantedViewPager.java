// Stand-in for the enchanted view pager library, which no registry serves: an AndroidX ViewPager
// whose a0() scales the side pages down and b0() turns off their fading.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private boolean scale = false, fade = true;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float away = Math.min(1f, Math.abs(position));
                page.setScaleY(scale ? 1f - 0.2f * away : 1f);
                page.setAlpha(fade ? 1f - 0.5f * away : 1f);
            }
        });
    }

    public void a0() {
        scale = true;
    }

    public void b0() {
        fade = false;
    }
}
