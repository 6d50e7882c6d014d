/*
 * Asks a subclass for the next page whenever a scroll leaves the last visible row within three
 * rows of the end.
 */
package com.fenrevik.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a list is scrolled to within a few rows of its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int page = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (total > 0 && layoutManager.findLastVisibleItemPosition() + 3 >= total) {
            // page is raised before the call, so the first load asks for page 2; with 10 rows and
            // row 7 last visible, 7 + 3 >= 10 fires it.
            onLoadMore(++page, total);
        }
    }
}
