/*
 * Called with the artist of the row the user tapped.
 */
package com.belvavex.music.ui.artist.list;

import com.belvavex.music.data.models.Artist;

public interface ArtistItemListener {
    void openArtistDetails(Artist artist);
}
