/*
 * Registers AudioFileCoverLoader with Glide, so an AudioFileCover can be loaded like any other
 * image source; applyOptions leaves Glide's defaults unchanged.
 */
package com.belvavex.music.ui.custom.glide;

import android.content.Context;

import com.belvavex.music.ui.custom.glide.audiocover.AudioFileCover;
import com.belvavex.music.ui.custom.glide.audiocover.AudioFileCoverLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/** Named in the manifest, so Glide registers the audio-file cover loader when it starts. */
public class MusicGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Glide then turns an AudioFileCover into an InputStream through the factory's loader and
        // decodes that stream as an image.
        glide.register(AudioFileCover.class, InputStream.class, new AudioFileCoverLoader.Factory());
    }
}
