// Stand-in for the space bottom-navigation library, which no registry serves: a bar of tabs
// with a centre button between their halves. f() adds a tab, i() selects one as a tap does,
// and the listener is told of each tap.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<k> tabs = new ArrayList<>();
    private int selected = 0;
    private l listener;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void m(Bundle savedInstanceState) {
        build();
    }

    public void f(k tab) {
        tabs.add(tab);
        build();
    }

    public void setSpaceOnClickListener(l listener) {
        this.listener = listener;
    }

    public void i(int index) {
        boolean again = index == selected;
        selected = index;
        build();
        if (again) {
            listener.c(index, tabs.get(index).title);
        } else {
            listener.a(index, tabs.get(index).title);
        }
    }

    private void build() {
        removeAllViews();
        for (int n = 0; n < tabs.size(); n++) {
            if (n == (tabs.size() + 1) / 2) {
                addCentre();
            }
            final int index = n;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(n).title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(n == selected ? Color.WHITE : Color.LTGRAY);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, tabs.get(n).icon, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    i(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (tabs.size() < 2) {
            addCentre();
        }
    }

    private void addCentre() {
        Button centre = new Button(getContext());
        centre.setText("Music");
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.b();
            }
        });
        addView(centre);
    }
}
