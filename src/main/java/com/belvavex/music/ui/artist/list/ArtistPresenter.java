/*
 * Builds the artist list from the song database, sorts it by the saved preference and filters it
 * by search text, pushing every result to the attached ArtistListView. Loading and filtering run
 * on the io scheduler and deliver on the main thread. The sorted list kept in artists is the
 * master copy that each search filters. Search text passes a 300 ms debounce, and the latest query
 * that gets through is remembered, so a reload re-applies it and stale filter results are dropped.
 * Event-bus messages about artists or songs trigger a fresh load until onDestroy unregisters.
 */
package com.belvavex.music.ui.artist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;

import com.belvavex.music.scanner.ListObservable;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.dao.GreenDAOHelper;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Artist;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.data.models.sorts.ArtistSort;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistPresenter extends BasePresenter<ArtistListView> {
    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Last sorted full list; it stays null until the first load succeeds.
     */
    private List<Artist> artists;
    private PublishSubject<String> searchSubject;
    /**
     * Last query that passed the debounce; an empty value means no filter.
     */
    private String searchQuery = "";
    /**
     * True from the start of a load until its result or error arrives; loadArtists returns early
     * while it is set.
     */
    private volatile boolean loading = false;

    public ArtistPresenter(Context context) {
        this.context = context;
        daoHelper = DataManager.getInstance().getDaoHelper();
        setupSearchDebounce();
        // Registration happens at construction, so events can arrive as soon as the presenter
        // exists; onDestroy is the only place that unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadArtists() {
        // With no view, or with a load already running, the call is dropped rather than queued, so
        // a change signalled mid-load is only picked up by a later call.
        if (getView() == null || loading) {
            return;
        }

        // The song list is read on the calling thread; only the grouping into artists runs on the
        // io scheduler.
        List<Song> songs = daoHelper.getSongList();
        loading = true;

        ListObservable.fromList(songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(artistList -> {
                    loading = false;
                    sortAndShow(artistList);
                }, error -> {
                    loading = false;
                    DebugLog.loge(error.getMessage());
                    // On failure the view gets an empty list, which shows the empty state and
                    // stops the refresh spinner.
                    if (getView() != null) getView().showArtists(new ArrayList<>());
                });
    }

    private void setupSearchDebounce() {
        searchSubject = PublishSubject.create();
        // Only the last query before 300 ms of quiet passes; for example, typing "r", "ro", "roc"
        // quickly yields a single filter for "roc".
        searchSubject.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    searchQuery = query;
                    filterArtists(query);
                });
    }

    public void search(String query) {
        // While no artists are loaded, queries are dropped and searchQuery stays unchanged, so
        // text typed before the first load finishes is not applied to that load's result.
        if (artists == null || artists.isEmpty()) {
            return;
        }
        searchSubject.onNext(query);
    }

    private void filterArtists(String query) {
        Observable.create((ObservableOnSubscribe<List<Artist>>) emitter -> {
            // An emptied library filters to an empty list, so the view drops the old results.
            if (artists == null) {
                return;
            }

            List<Artist> filtered = new ArrayList<>();
            // Case-insensitive substring match on the name, tried both with and without accents.
            // An empty query matches every artist, and "ro" matches "Rock Band".
            for (Artist artist : artists) {
                // Compare without accents too
                String strippedName = UtilsLib.removeAccents(artist.getArtistName()).toLowerCase();
                // A null artist name throws here, and the exception reaches the error handler
                // below instead of escaping.
                String originalName = artist.getArtistName().toLowerCase();
                String queryLower = query.toLowerCase();
                if (strippedName.contains(queryLower) || originalName.contains(queryLower)) {
                    filtered.add(artist);
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(filtered);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filtered -> {
                    // A filter that finishes after a newer query has passed the debounce is
                    // discarded; for example, results for "ro" are ignored once searchQuery is
                    // "roc".
                    if (getView() != null && query.equals(searchQuery)) {
                        getView().showArtists(filtered);
                    }
                }, error -> {
                    DebugLog.loge(error.getMessage());
                    if (getView() != null && query.equals(searchQuery)) {
                        getView().showArtists(new ArrayList<>());
                    }
                });
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered, then keeps it as the
     * master list.
     */
    public synchronized void sortAndShow(List<Artist> artistList) {
        if (artistList == null) return;

        final ArtistSort sort = Preferences.getArtistSort(context);
        final boolean ascending = Preferences.isArtistSortAscending(context);

        // Names compare with the default locale's Collator. Any other sort value compares all
        // artists as equal, and because Collections.sort is stable the incoming order is kept.
        Collections.sort(artistList, (firstArtist, secondArtist) -> {
            int result = 0;
            //Sort by artist name
            if (sort == ArtistSort.NAME) {
                result = Collator.getInstance().compare(firstArtist.getArtistName(), secondArtist.getArtistName());
            }

            //Sort by number of tracks
            else if (sort == ArtistSort.NO_OF_TRACKS) {
                // Counts compare numerically; for example, 3, 10 and 7 tracks sort to 3, 7, 10.
                if (firstArtist.getNoOfTracks() < secondArtist.getNoOfTracks()) result = -1;
                else if (firstArtist.getNoOfTracks() == secondArtist.getNoOfTracks()) result = 0;
                else result = 1;
            }

            //Sort by number of albums
            else if (sort == ArtistSort.NO_OF_ALBUMS) {
                if (firstArtist.getNoOfAlbums() < secondArtist.getNoOfAlbums()) result = -1;
                else if (firstArtist.getNoOfAlbums() == secondArtist.getNoOfAlbums()) result = 0;
                else result = 1;
            }

            return result;
        });

        // Descending reverses the ascending result, giving 10, 7, 3, which also reverses the order
        // of ties.
        if (!ascending) {
            Collections.reverse(artistList);
        }

        // Stored after sorting, so later searches filter the list in its sorted order.
        artists = artistList;

        if (getView() != null) {
            // An active search is re-applied to the fresh list instead of showing everything.
            if (searchQuery.isEmpty()) {
                getView().showArtists(artistList);
            } else {
                filterArtists(searchQuery);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // A sort change is handled as a full reload, and sortAndShow re-reads the sort
        // preferences; events that arrive during a running load are dropped by loadArtists.
        if (event.getType() == EventType.ARTIST_LIST_CHANGED ||
                event.getType() == EventType.ARTIST_CHANGED ||
                event.getType() == EventType.ARTIST_SORT ||
                event.getType() == EventType.SONG_LIST_CHANGED ||
                event.getType() == EventType.SONG_DELETED) {
            loadArtists();
        }
    }
}
