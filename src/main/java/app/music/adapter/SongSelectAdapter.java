/*
 * Song rows with a visible check box. Selected rows are kept as a sorted set of positions in the
 * shown list, which feeds the count, the song list and select-all. Each tap flips one position,
 * rebinds that row, and notifies the listener, with onEmpty when nothing remains selected.
 */
package app.music.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.music.item.Song;
import app.music.listener.ItemClickListener;

import com.fenrevik.songs.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Songs with a check box each. A tap selects or unselects a song and tells the listener;
 * onEmpty follows when nothing is left selected.
 */
public class SongSelectAdapter extends ItemAdapter<Song> {
    private final ItemClickListener listener;
    /**
     * A TreeSet keeps positions in ascending order, so selected songs come back in list order.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();

    public SongSelectAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        super(songs, false);
        this.listener = listener;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> chosen = new ArrayList<>();
        // Positions are turned back into songs through the shown list. For example, selecting 3
        // and then 1 gives the songs at 1 and then 3.
        for (int position : selected) {
            chosen.add(getItem(position));
        }
        return chosen;
    }

    public void setSelectAll(boolean all) {
        selected.clear();
        // With no footer, getItemCount equals the number of shown songs, so every row gets
        // selected. With false, the loop never runs and the selection is just cleared.
        for (int i = 0; all && i < getItemCount(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CheckBox box = holder.itemView.findViewById(R.id.cb_item);
        box.setVisibility(View.VISIBLE);
        // The check box is set from the set on every bind, so recycled views never keep a stale
        // tick.
        box.setChecked(selected.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // remove returns false when the position was not selected, so one call both
                // unselects and detects a new selection.
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                // Only this row is rebound, which redraws its check box.
                notifyItemChanged(position);
                // The listener hears every tap, whether it selected or unselected; onEmpty follows
                // only once the set is empty.
                listener.onItemClick(position);
                if (selected.isEmpty()) {
                    listener.onEmpty();
                }
            }
        });
    }
}
