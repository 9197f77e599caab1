// Stands in for lib_zxing's com.uuzuche.lib_zxing.activity.ZXingLibrary: keeps the screen metrics the
// scanner sizes its frame by.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    static float density;
    static int screenWidthPx;
    static int screenHeightPx;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidthPx = metrics.widthPixels;
        screenHeightPx = metrics.heightPixels;
    }
}
