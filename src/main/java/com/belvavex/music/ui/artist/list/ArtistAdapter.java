/*
 * Turns a list of Artist objects into RecyclerView rows. onCreateViewHolder inflates a plain row,
 * onBindViewHolder fills its title and subtitle from the artist at that position, and a tap hands
 * that artist to the ArtistItemListener.
 */
package com.belvavex.music.ui.artist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavex.music.data.models.Artist;
import com.belvavex.musicplayer.R;

import java.util.List;

/** A row per artist: the name and its numbers of tracks and albums. A tap opens the artist. */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Artist> artists;
    private final ArtistItemListener listener;

    public ArtistAdapter(Context context, List<Artist> artists, ArtistItemListener listener) {
        this.context = context;
        // The list is kept as given, so after changing it the owner must notify the adapter to
        // keep the rows and getItemCount in step.
        this.artists = artists;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; false leaves attaching the
        // row to the RecyclerView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.bakaza_item_song, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Artist artist = artists.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(artist.getArtistName());
        ((TextView) holder.itemView.findViewById(R.id.tv_item_subtitle)).setText(context.getResources()
                .getQuantityString(R.plurals.artist_counts, artist.getNoOfTracks(), artist.getNoOfTracks(), artist.getNoOfAlbums()));
        // Set on every bind, so a recycled row opens the artist it now shows.
        holder.itemView.setOnClickListener(v -> listener.openArtistDetails(artist));
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
