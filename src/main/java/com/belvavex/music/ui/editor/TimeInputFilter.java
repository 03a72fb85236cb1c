/*
 * Rejects an edit to a seconds field when the text it would produce is not a number or is outside
 * the bounds, by rebuilding that text and checking it.
 */
package com.belvavex.music.ui.editor;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that leaves a time field, in seconds, outside min to max milliseconds; the max
 * is compared in the hundredths that the fields show.
 */
public class TimeInputFilter implements InputFilter {
    private final int min;
    private final int max;

    public TimeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit: the kept prefix, then the inserted
        // span, then the kept suffix. For example, inserting "2" at index 1 of "1.5" gives "12.5".
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        try {
            double millis = Double.parseDouble(result) * 1000;
            // Returning null accepts the edit and the empty string drops it. For example, 12.345 s
            // is 12345 ms, which rounds to 1235 hundredths; against a max of 12340 ms (1234
            // hundredths) it is refused.
            return millis >= min && Math.round(millis / 10) <= Math.round(max / 10.0) ? null : "";
        } catch (NumberFormatException e) {
            // Non-numeric text is refused, except empty text or a lone point, so the field can be
            // cleared or a fraction begun.
            return result.isEmpty() || result.equals(".") ? null : "";
        }
    }
}
