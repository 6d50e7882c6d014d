/*
 * Song rows without a footer. Each bound row reports taps to an ItemClickListener with its current
 * adapter position.
 */
package app.music.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.music.item.Song;
import app.music.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Song cards; a tap goes to the listener with the song's position.
 */
public class SongCardAdapter extends ItemAdapter<Song> {
    private final ItemClickListener listener;

    public SongCardAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        super(songs, false);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base class fills in the song name before the click listener is attached.
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so a row
                // that moved since binding reports where it is now.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}
