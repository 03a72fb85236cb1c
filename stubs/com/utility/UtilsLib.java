/*
 * Stand-in for com.utility.UtilsLib, part of a utility library that can't be had: the screen and
 * keyboard helpers the app calls.
 */
package com.utility;

import android.content.Context;
import android.util.TypedValue;

public class UtilsLib {

    public static int convertDPtoPixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
