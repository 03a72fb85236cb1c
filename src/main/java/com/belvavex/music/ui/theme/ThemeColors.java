/*
 * An immutable pair of colour ints compared by value, so two instances with the same colours are
 * equal and hash alike.
 */
package com.belvavex.music.ui.theme;

/** A theme: the start and end colours of its background gradient. */
public class ThemeColors {
    public final int startColor;
    public final int endColor;

    public ThemeColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ThemeColors && ((ThemeColors) other).startColor == startColor
                && ((ThemeColors) other).endColor == endColor;
    }

    @Override
    public int hashCode() {
        // Overflow simply wraps, which is harmless for a hash.
        return 31 * startColor + endColor;
    }
}
