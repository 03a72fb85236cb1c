/*
 * Takes a context but stores nothing, so an instance holds no state.
 */
package com.belvavex.music.scanner;

import android.content.Context;

/** Made by the settings screen for the context its scans run in; it holds nothing more. */
public class ContextHelper {

    public ContextHelper(Context context) {
    }
}
