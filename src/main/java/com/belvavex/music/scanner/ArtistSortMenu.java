/*
 * Builds one PopupMenu that serves two lists: kind picks the enum of fields, the saved field and
 * direction, and the label array. Group 1 has one checkable item per field, with the field's index
 * as its id, and group 2 has the two direction items. A tap writes the matching preference and
 * posts the sort event.
 */
package com.belvavex.music.scanner;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.sorts.ArtistSort;
import com.belvavex.music.data.models.sorts.PlaylistSort;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.musicplayer.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The sort popup of the artist ("ARTIST") and playlist ("PLAYLIST") lists: the sort fields, then
 * up or down. A choice is saved and ARTIST_SORT or PLAYLIST_SORT is posted.
 */
public class ArtistSortMenu {
    private static final int ASCENDING = 100;
    private static final int DESCENDING = 101;
    private final Context context;

    public ArtistSortMenu(Context context) {
        this.context = context;
    }

    public void show(View anchor, String kind) {
        // Any kind other than "ARTIST" is handled as the playlist list.
        boolean artists = kind.equals("ARTIST");
        Enum<?>[] fields = artists ? ArtistSort.values() : PlaylistSort.values();
        Enum<?> current = artists ? Preferences.getArtistSort(context) : Preferences.getPlaylistSort(context);
        boolean ascending = artists ? Preferences.isArtistSortAscending(context) : Preferences.isPlaylistSortAscending(context);
        // Labels are read by the enum's index, so the array needs at least as many entries as the
        // enum has values, in the same order.
        String[] names = context.getResources().getStringArray(artists ? R.array.artist_sorts : R.array.playlist_sorts);

        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        for (int i = 0; i < fields.length; i++) {
            // Both the item id and the order are the field's index, which the click handler turns
            // back into a field with values()[id].
            menu.add(1, i, i, names[i]).setChecked(fields[i] == current);
        }
        // Exclusive checkable groups show the saved field and the saved direction as single
        // choices.
        menu.setGroupCheckable(1, true, true);
        // The order continues after the last field, so the two directions appear below the fields.
        menu.add(2, ASCENDING, fields.length, R.string.sort_ascending).setChecked(ascending);
        menu.add(2, DESCENDING, fields.length + 1, R.string.sort_descending).setChecked(!ascending);
        menu.setGroupCheckable(2, true, true);
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (artists) {
                // Ids below fields.length are fields; any other id is one of the two direction
                // items, and DESCENDING saves false.
                if (id < fields.length) {
                    Preferences.setArtistSort(context, ArtistSort.values()[id]);
                } else {
                    Preferences.setArtistSortAscending(context, id == ASCENDING);
                }
            } else if (id < fields.length) {
                Preferences.setPlaylistSort(context, PlaylistSort.values()[id]);
            } else {
                Preferences.setPlaylistSortAscending(context, id == ASCENDING);
            }
            // This is posted after every choice, even when the current one is picked again.
            EventBus.getDefault().post(new EventMessage(artists ? EventType.ARTIST_SORT : EventType.PLAYLIST_SORT));
            return true;
        });
        popup.show();
    }
}
