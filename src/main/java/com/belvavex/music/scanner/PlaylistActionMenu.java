/*
 * Carries out one PlaylistAction on a playlist, working on a copy of the songs the playlist shows.
 * Playback goes through MusicPlayerController, playlist edits go through the DAO helper, and every
 * edit posts PLAYLIST_CHANGED. Adding to another playlist and renaming open MaterialDialogs and
 * finish their work in the dialog callbacks.
 */
package com.belvavex.music.scanner;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.dao.GreenDAOHelper;
import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the playlist row's menu does with the playlist's songs. Renaming and deleting are for the user's own. */
public class PlaylistActionMenu {
    private final Context context;
    /**
     * This is taken once, when the menu is constructed, from the DataManager singleton.
     */
    private final GreenDAOHelper dao = DataManager.getInstance().getDaoHelper();

    public PlaylistActionMenu(Context context) {
        this.context = context;
    }

    public void performAction(Playlist playlist, PlaylistAction action) {
        // The copy lets shuffling run without reordering the playlist's own list.
        List<Song> songs = new ArrayList<>(playlist.getSongShowInPlaylist());
        // Rename and delete still run on an empty playlist; every other action stops here with a
        // toast.
        if (songs.isEmpty() && action != PlaylistAction.RENAME && action != PlaylistAction.DELETE) {
            ImageUtils.showToast(context, R.string.msg_playlist_empty);
            return;
        }
        switch (action) {
            case SHUFFLE_ALL:
                Collections.shuffle(songs);
                // fall through: the shuffled songs play like the others
            case PLAY:
                MusicPlayerController.openQueue(songs, 0, true);
                break;
            case ADD_TO_QUEUE:
                MusicPlayerController.addToQueue(songs);
                break;
            case ADD_TO_FAVORITES:
                // Every playlist flagged as favorite gets the songs, each with its own toast and
                // event. If none is flagged, nothing happens and no message appears.
                for (Playlist favorites : dao.getPlaylists()) {
                    if (favorites.getFavorite()) {
                        addTo(favorites, songs);
                    }
                }
                break;
            case ADD_TO_PLAY_LIST:
                chooseUserPlaylist(playlist, songs);
                break;
            case RENAME:
                rename(playlist);
                break;
            case DELETE:
                // A playlist that is not the user's is skipped without a toast or an event.
                if (playlist.isUserPlaylist()) {
                    dao.deletePlaylist(playlist.getId());
                    changed();
                }
                break;
            case SHARE:
                ArrayList<Uri> files = new ArrayList<>();
                for (Song song : songs) {
                    // Each file is addressed by its media-store audio id, so a song's cursorId has
                    // to hold that id.
                    files.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId));
                }
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                break;
        }
    }

    private void addTo(Playlist target, List<Song> songs) {
        dao.addSongsToPlaylist(target.getId(), songs);
        ImageUtils.showToast(context, context.getString(R.string.msg_added_to_playlist, target.getShowedPlaylistName()));
        changed();
    }

    private void chooseUserPlaylist(Playlist source, List<Song> songs) {
        List<Playlist> targets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Playlist playlist : dao.getPlaylists()) {
            // Only the user's own playlists, leaving out the source, are offered. targets and
            // names stay index-aligned, so which picks the matching playlist.
            if (playlist.isUserPlaylist() && playlist.getId() != source.getId()) {
                targets.add(playlist);
                names.add(playlist.getShowedPlaylistName());
            }
        }
        // If there is no other user playlist, the dialog opens with an empty list.
        new MaterialDialog.Builder(context).title(R.string.add_to_playlist).items(names)
                .itemsCallback((dialog, view, which, text) -> addTo(targets.get(which), songs)).show();
    }

    /** An empty or taken name is refused with its message, and the dialog stays open. */
    private void rename(Playlist playlist) {
        if (!playlist.isUserPlaylist()) {
            ImageUtils.showToast(context, R.string.msg_playlist_not_user);
            return;
        }
        // autoDismiss(false) keeps the dialog open on button presses, so each path has to dismiss
        // it itself. The input callback is empty because onPositive reads the text.
        new MaterialDialog.Builder(context).title(R.string.rename).autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(context.getString(R.string.add_new_playlist_hint), playlist.getShowedPlaylistName(), (dialog, input) -> {
                })
                .negativeText(R.string.msg_cancel).onNegative((dialog, which) -> dialog.dismiss())
                .positiveText(R.string.rename).onPositive((dialog, which) -> {
                    // The text is trimmed before checking and saving, so "  Mix " is saved as
                    // "Mix".
                    String name = dialog.getInputEditText().getText().toString().trim();
                    if (name.isEmpty()) {
                        ImageUtils.showToast(context, R.string.msg_playlist_name_empty);
                    } else if (!name.equalsIgnoreCase(playlist.getShowedPlaylistName()) && dao.isPlaylistNameExist(name)) {
                        ImageUtils.showToast(context, R.string.msg_playlist_name_exist);
                    } else {
                        dao.renamePlaylist(playlist.getId(), name);
                        changed();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void changed() {
        EventBus.getDefault().post(new EventMessage(EventType.PLAYLIST_CHANGED));
    }
}
