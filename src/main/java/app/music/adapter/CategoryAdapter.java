/*
 * An ItemAdapter of categories with a loading footer that the grid lets span all columns.
 */
package app.music.adapter;

import android.content.Context;

import app.music.item.Category;

import java.util.ArrayList;

public class CategoryAdapter extends ItemAdapter<Category> {
    public CategoryAdapter(Context context, ArrayList<Category> items) {
        super(items, true);
    }

    // the loading row, which spans the grid
    public boolean isFullSpan(int position) {
        // True only at the footer's position, just past the last category, and only while the
        // footer is enabled.
        return footerAt(position);
    }
}
