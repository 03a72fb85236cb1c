/*
 * A RecyclerView adapter over a list the caller passes in and keeps. It only reads the list, so
 * changes to it appear only after a notify call. The row whose song has the same cursorId as the
 * playing song is drawn in bold, and setPlaying redraws every row to move that mark. Taps report
 * the holder's current adapter position, not the song.
 */
package com.belvavex.music.ui.songs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavex.music.data.models.Song;
import com.belvavex.musicplayer.R;

import java.util.List;

/** A row per song: its title and artist. A tap hands the row's position to the listener. */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    public interface SongClickListener {
        void onSongClick(int position);
    }

    private final Context context;
    /**
     * The caller's list reference itself, so the adapter and its owner index the same items.
     */
    private final List<Song> songs;
    private final SongClickListener listener;
    /**
     * Null means no row is bold.
     */
    private Song playing;

    public SongAdapter(Context context, List<Song> songs, SongClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    /** Marks the playing song's row, its title in bold. */
    public void setPlaying(Song song) {
        playing = song;
        // Rebinds every row, because the adapter does not track which row held the old mark.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row its layout params; false leaves attaching to
        // the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.bakaza_item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        // Matched by cursorId, not identity, so a different Song object for the same track is
        // still bolded; a null typeface keeps the default family.
        holder.title.setTypeface(null, playing != null && playing.cursorId == song.cursorId ? Typeface.BOLD : Typeface.NORMAL);
        // The position is read when the tap happens, so it stays right after items move. It can be
        // RecyclerView.NO_POSITION while a layout is pending.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSongClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_item_title);
            artist = view.findViewById(R.id.tv_item_subtitle);
        }
    }
}
