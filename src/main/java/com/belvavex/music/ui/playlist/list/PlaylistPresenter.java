/*
 * Builds the playlist list for its view, and rebuilds it when the search text, the stored
 * playlists or their sort order change. loadPlaylists splits the stored playlists by their
 * favourite flag and adds the three smart ones from findPlaylist when the preference allows. It
 * sorts the user group by locale-aware collation, filters both groups by the query and hands one
 * list to the view. The presenter registers on the EventBus when it is constructed and unregisters
 * only in detachView, so an instance that is never detached stays subscribed.
 */
package com.belvavex.music.ui.playlist.list;

import android.content.Context;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.pservices.providers.MostPlayedSongsProvider;
import com.belvavex.music.pservices.providers.RecentSongsProvider;
import com.belvavex.music.ui.base.BasePresenter;
import com.belvavex.musicplayer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playlists: favourites first, then, while shown, the smart ones (history -1, most played -2,
 * recently added -3), then the user's in the saved order. A search keeps those whose name holds it.
 */
public class PlaylistPresenter extends BasePresenter<PlaylistView> {
    private final Context context;
    /**
     * Kept across reloads, so event-driven reloads and createPlaylist rebuild the list with the
     * last search still applied.
     */
    private String query = "";

    public PlaylistPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /** The playlist with that id, a smart one included; null when there is none. */
    public static Playlist findPlaylist(Context context, long id) {
        // Smart playlists are never stored; each call builds a new one whose songs are read at
        // that moment.
        if (id == -1) {
            return new Playlist(-1, context.getString(R.string.playlist_history), false,
                    DataManager.getInstance().getDaoHelper().getHistorySongs());
        } else if (id == -2) {
            return new Playlist(-2, context.getString(R.string.playlist_most_played), false, MostPlayedSongsProvider.getSongs(context));
        } else if (id == -3) {
            return new Playlist(-3, context.getString(R.string.playlist_recent), false, RecentSongsProvider.getSongs(context));
        }
        // Stored playlists are matched by a linear scan of the full list; an id matching nothing
        // falls through to null.
        for (Playlist playlist : DataManager.getInstance().getDaoHelper().getPlaylists()) {
            if (playlist.getId() == id) {
                return playlist;
            }
        }
        return null;
    }

    public void loadPlaylists() {
        // With no view attached there is nothing to show, so no playlists are read at all.
        if (getView() == null) {
            return;
        }
        List<Playlist> system = new ArrayList<>();
        List<Playlist> user = new ArrayList<>();
        for (Playlist playlist : DataManager.getInstance().getDaoHelper().getPlaylists()) {
            (playlist.getFavorite() ? system : user).add(playlist);
        }
        // Appended after the favourites, so the smart ones sit between the favourites and the
        // user's playlists.
        if (Preferences.isSmartPlaylistShown(context)) {
            // Counting down from -1 gives the order history, most played, recently added.
            for (long id = -1; id >= -3; id--) {
                system.add(findPlaylist(context, id));
            }
        }
        // Collator follows the default locale, so names sort by that language's rules and not by
        // raw character codes.
        Collator collator = Collator.getInstance();
        user.sort((first, second) -> collator.compare(first.getShowedPlaylistName(), second.getShowedPlaylistName()));
        // Descending order is the ascending sort reversed; the system group is never sorted or
        // reversed.
        if (!Preferences.isPlaylistSortAscending(context)) {
            Collections.reverse(user);
        }
        // The system group goes in first, so a search never puts a user playlist above a matching
        // favourite or smart one.
        List<Playlist> shown = new ArrayList<>();
        for (Playlist playlist : system) {
            if (matches(playlist)) {
                shown.add(playlist);
            }
        }
        for (Playlist playlist : user) {
            if (matches(playlist)) {
                shown.add(playlist);
            }
        }
        getView().showPlaylists(shown);
    }

    private boolean matches(Playlist playlist) {
        // Case-insensitive substring test: the query "Rock" keeps "Classic rock".
        return playlist.getShowedPlaylistName().toLowerCase().contains(query.toLowerCase());
    }

    public void search(String query) {
        // Every keystroke triggers a full reload from the data layer, not a filter over the last
        // list.
        this.query = query;
        loadPlaylists();
    }

    public boolean isPlaylistNameExist(String name) {
        return DataManager.getInstance().getDaoHelper().isPlaylistNameExist(name);
    }

    public void createPlaylist(String name) {
        DataManager.getInstance().getDaoHelper().createPlaylist(name);
        // Reloads at once, so the new playlist shows without waiting for a PLAYLIST_CHANGED event.
        loadPlaylists();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Without this the bus would keep the presenter alive and keep calling loadPlaylists after
        // the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // Runs on the main thread; any of these three event types triggers a full rebuild.
        if (event.getType() == EventType.PLAYLIST_CHANGED || event.getType() == EventType.PLAYLIST_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadPlaylists();
        }
    }
}
