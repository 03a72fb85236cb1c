package com.belvavex.music.pservices.artwork;

import android.graphics.Bitmap;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.utils.AlbumArtUri;
import com.belvavex.music.ui.custom.glide.audiocover.AudioFileCover;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.d_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.load.c_2;

/**
 * Builds cover-art requests for a Song. Every request made through ArtworkRequest shares the same
 * cache strategy, size, placeholder and signature.
 */
public class ArtworkLoader {

    public static final b_2 CACHE_STRATEGY = b_2.NONE;

    /**
     * With skipCache the cover is read from the audio file at song.data. Otherwise it comes from
     * the album URI for song.albumId, so all songs of one album share that source.
     */
    public static d_2 loadArt(j requestManager, Song song, boolean skipCache) {
        if (skipCache) {
            return requestManager
                    .a(new AudioFileCover(song.data));
        } else {
            return requestManager.a(AlbumArtUri.fromAlbumId(song.albumId));
        }
    }

    public static class ArtworkRequest {
        private final ArtworkRequestBuilder builder;

        public ArtworkRequest(ArtworkRequestBuilder builder) {
            this.builder = builder;
        }

        public com.bumptech.glide.a_2<?, Bitmap> build() {
            // The fields are read from the builder here, so a setSkipCache call made after
            // ArtworkRequestBuilder.build() still changes this result.
            return loadArt(builder.requestManager, builder.song, builder.skipCache)
                    .l()
                    .a(CACHE_STRATEGY)
                    .a(400, 400)
                    .c(R.drawable.bakaza_ic_img_song_default)
                    .a(android.R.anim.fade_in)
                    .a(createSignature(builder.song));
        }
    }

    public static class ArtworkRequestBuilder {
        final j requestManager;
        final Song song;
        /**
         * Defaults to false, which selects the album URI in loadArt.
         */
        boolean skipCache;

        public static ArtworkRequestBuilder of(j requestManager, Song song) {
            return new ArtworkRequestBuilder(requestManager, song);
        }

        private ArtworkRequestBuilder(j requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public ArtworkRequest build() {
            return new ArtworkRequest(this);
        }

        public ArtworkRequestBuilder setSkipCache(boolean skipCache) {
            this.skipCache = skipCache;
            return this;
        }
    }

    /**
     * Depends only on song.dateModified. A new modification date gives new arguments, and songs
     * with equal dates give equal ones.
     */
    public static c_2 createSignature(Song song) {
        return new com.bumptech.glide.h.c("", song.dateModified, 0);
    }
}
