/*
 * Groups songs into artists inside an Observable that does the work when subscribed.
 */
package com.belvavex.music.scanner;

import com.belvavex.music.data.models.Artist;
import com.belvavex.music.data.models.Song;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Lists built from the song list. */
public class ListObservable {

    /** The artists of the songs, each with its number of songs and of distinct albums. */
    public static Observable<List<Artist>> fromList(List<Song> songs) {
        // fromCallable waits until subscription to do the grouping and then emits the one list, so
        // the caller's schedulers decide the thread.
        return Observable.fromCallable(() -> {
            // LinkedHashMap keeps the artists in the order their first song appears. Names match
            // exactly, case included.
            Map<String, List<Song>> byArtist = new LinkedHashMap<>();
            for (Song song : songs) {
                byArtist.computeIfAbsent(song.artistName, name -> new ArrayList<>()).add(song);
            }
            List<Artist> artists = new ArrayList<>();
            for (Map.Entry<String, List<Song>> entry : byArtist.entrySet()) {
                // The set counts each album name once. Three songs from albums A, A and B give 3
                // songs and 2 albums.
                Set<String> albums = new HashSet<>();
                for (Song song : entry.getValue()) {
                    albums.add(song.albumName);
                }
                artists.add(new Artist(entry.getKey(), entry.getValue().size(), albums.size()));
            }
            return artists;
        });
    }
}
