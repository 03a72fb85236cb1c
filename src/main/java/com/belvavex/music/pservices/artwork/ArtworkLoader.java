/*
 * Builds Glide bitmap requests for a song's cover art. Callers chain ArtworkRequestBuilder.of,
 * setSkipCache and build to get an ArtworkRequest. Its build returns a configured
 * BitmapRequestBuilder that is ready for into. loadArt picks the image source, and the cache key
 * depends on the song's modification date.
 */
package com.belvavex.music.pservices.artwork;

import android.graphics.Bitmap;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.utils.AlbumArtUri;
import com.belvavex.music.ui.custom.glide.audiocover.AudioFileCover;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;

public class ArtworkLoader {

    /**
     * Disk caching is off for every request built here.
     */
    public static final DiskCacheStrategy CACHE_STRATEGY = DiskCacheStrategy.NONE;

    public static DrawableTypeRequest<?> loadArt(RequestManager requestManager, Song song, boolean skipCache) {
        // true loads from the audio file at song.data; false loads the URI derived from the song's
        // album id.
        if (skipCache) {
            return requestManager
                    .load(new AudioFileCover(song.data));
        } else {
            return requestManager.load(AlbumArtUri.fromAlbumId(song.albumId));
        }
    }

    public static class ArtworkRequest {
        private final ArtworkRequestBuilder builder;

        public ArtworkRequest(ArtworkRequestBuilder builder) {
            // Only a reference is kept, so builder changes made before build() is called below
            // still apply.
            this.builder = builder;
        }

        public BitmapRequestBuilder<?, Bitmap> build() {
            // Always decoded at 400x400 pixels, showing the default song image while loading and
            // fading in.
            return loadArt(builder.requestManager, builder.song, builder.skipCache)
                    .asBitmap()
                    .diskCacheStrategy(CACHE_STRATEGY)
                    .override(400, 400)
                    .placeholder(R.drawable.bakaza_ic_img_song_default)
                    .animate(android.R.anim.fade_in)
                    .signature(createSignature(builder.song));
        }
    }

    public static class ArtworkRequestBuilder {
        final RequestManager requestManager;
        final Song song;
        /**
         * false unless setSkipCache is called.
         */
        boolean skipCache;

        public static ArtworkRequestBuilder of(RequestManager requestManager, Song song) {
            return new ArtworkRequestBuilder(requestManager, song);
        }

        private ArtworkRequestBuilder(RequestManager requestManager, Song song) {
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

    public static Key createSignature(Song song) {
        // Only dateModified varies per song, so a changed modification date gives a new cache key
        // for that song.
        return new MediaStoreSignature("", song.dateModified, 0);
    }
}
