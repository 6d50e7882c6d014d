/*
 * A RecyclerView adapter shared by the item lists. It shows each item's name and can add one
 * loading row after the items. It keeps the caller's list, so changes made there show after a
 * notify. A Filter swaps the shown list for the name matches and swaps back on an empty query.
 * Subclasses use footerAt for layout questions and override binding to add clicks or check boxes.
 */
package app.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.item.Item;

import com.fenrevik.songs.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of items, each with a placeholder image and its name, filtered by name. With a footer,
 * a loading row follows a non-empty list until hideFooter.
 */
public class ItemAdapter<T extends Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    // the view type of the loading row
    public static final int FOOTER = 1;
    /**
     * The caller's list itself, so the owner adds or clears items and then notifies.
     */
    private final ArrayList<T> items;
    /**
     * Starts as the same object as items. After a non-empty filter it is a separate list of
     * matches, and later changes to items do not reach it until an empty query restores items.
     */
    private ArrayList<T> shown;
    /**
     * Only ever switched off, by hideFooter; nothing turns it back on.
     */
    private boolean footer;

    public ItemAdapter(ArrayList<T> items, boolean footer) {
        this.items = items;
        this.shown = items;
        this.footer = footer;
    }

    public T getItem(int position) {
        return shown.get(position);
    }

    protected boolean footerAt(int position) {
        // The footer occupies the index just past the shown items. It is only counted while that
        // list is non-empty, as getItemCount shows.
        return footer && position == shown.size();
    }

    public void hideFooter() {
        if (footer) {
            footer = false;
            // The row count drops by one, so the whole list is redrawn.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 shown items with a footer give 11 rows. An empty list gives 0, so no
        // loading row sits alone.
        return shown.size() + (footer && !shown.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return footerAt(position) ? FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer rows use the footer layout; every other row uses the item row with its tv_item
        // text.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == FOOTER ? R.layout.row_footer : R.layout.row_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer layout has no name to fill, so it is left as inflated.
        if (!footerAt(position)) {
            ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(getItem(position).getName());
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Performed off the main thread by Filter. Each item is compared
                // case-insensitively with Locale.ROOT, so "Rock" matches "Hard rock live".
                ArrayList<T> found = new ArrayList<>();
                for (T item : items) {
                    if (item.getName().toLowerCase(Locale.ROOT).contains(query.toString().toLowerCase(Locale.ROOT))) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query gives back items itself rather than a copy, so shown again
                // follows the caller's list.
                results.values = query.length() == 0 ? items : found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread, where shown can be replaced and the list redrawn.
                shown = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
