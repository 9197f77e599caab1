package com.dallavan.trade.widget.seekbar;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the system display metrics.
 */
public class DisplayUnits {

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
