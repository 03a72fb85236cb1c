/*
 * View contract for the artist list: the presenter pushes each sorted or filtered result into
 * showArtists.
 */
package com.belvavex.music.ui.artist.list;

import com.belvavex.music.data.models.Artist;
import com.belvavex.music.ui.base.BaseView;

import java.util.List;

public interface ArtistListView extends ArtistItemListener, BaseView {
    void showArtists(List<Artist> artistList);
}
