// Stand-in for the sliding-up panel library, which no registry serves: the first child is the
// main content and the second the panel, shown collapsed (a strip at the bottom, below the
// content) or expanded (over the whole layout). A tap on the panel switches between the two.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingUpPanelLayout extends LinearLayout {
    /**
     * Only two states here; the library's enum also has ANCHORED, HIDDEN and DRAGGING.
     */
    public enum PanelState {EXPANDED, COLLAPSED}

    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(state == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
            }
        });
        setPanelState(state);
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * Applies at once; the library, once laid out, slides the panel.
     */
    public void setPanelState(PanelState state) {
        this.state = state;
        boolean expanded = state == PanelState.EXPANDED;
        getChildAt(0).setVisibility(expanded ? GONE : VISIBLE);
        getChildAt(1).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, expanded ? 0 : LayoutParams.WRAP_CONTENT, expanded ? 1 : 0));
    }
}
