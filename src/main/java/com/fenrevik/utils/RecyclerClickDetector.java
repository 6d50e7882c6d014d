/*
 * Turns taps on a RecyclerView into row clicks. Every intercepted touch goes to a GestureDetector.
 * When it reports a finished single tap over a row whose view type isn't ItemAdapter.FOOTER, the
 * listener gets that row's view and adapter position.
 */
package com.fenrevik.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.ItemAdapter;

/**
 * Reports a tap on a row of a RecyclerView with the row's view and position; a tap on a loading
 * row is not reported.
 */
public class RecyclerClickDetector implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public RecyclerClickDetector(Context context, OnItemClickListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // True only on the lift of a single tap, so the detector returns false for downs
                // and moves.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees an event only when a row lies under it, so a touch that begins between
        // rows is never counted.
        if (child != null && detector.onTouchEvent(e) && view.getChildViewHolder(child).getItemViewType() != ItemAdapter.FOOTER) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Never intercepting leaves scrolling and the rows' own click handling untouched.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
