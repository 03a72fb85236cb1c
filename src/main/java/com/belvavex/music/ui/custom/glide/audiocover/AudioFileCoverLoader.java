/*
 * Glide asks the loader for one fetcher per request. The fetcher reads the audio file's tag with
 * jaudiotagger and returns the first embedded picture's bytes as a stream for Glide to decode.
 */
package com.belvavex.music.ui.custom.glide.audiocover;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Reads the picture embedded in an audio file with jaudiotagger; a file without one fails the load. */
public class AudioFileCoverLoader implements StreamModelLoader<AudioFileCover> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(AudioFileCover model, int width, int height) {
        // The requested width and height are ignored; the picture comes back at its stored size
        // for Glide to scale.
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Reads the whole tag synchronously; any exception from jaudiotagger propagates
                // and fails the load.
                Tag tag = AudioFileIO.read(new File(model.filePath)).getTag();
                Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                if (artwork == null) {
                    throw new FileNotFoundException("No picture in " + model.filePath);
                }
                // The stream wraps bytes already in memory, so cleanup has nothing to close.
                return new ByteArrayInputStream(artwork.getBinaryData());
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // Glide keys cached results on this id, so every request for the same path shares
                // them.
                return model.filePath;
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<AudioFileCover, InputStream> {
        @Override
        public ModelLoader<AudioFileCover, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new AudioFileCoverLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
