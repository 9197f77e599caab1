/*
 * Rounds dp times density to the nearest pixel, so 1dp at density 1.5 gives 2px.
 */
package com.dallavan.trade.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for margins set in code.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
