// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.Utils: init keeps the display
// metrics and fling velocities the charts convert sizes and gestures by.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public abstract class Utils {
    private static DisplayMetrics metrics;
    private static int minimumFlingVelocity = 50;
    private static int maximumFlingVelocity = 8000;

    public static void init(Context context) {
        // A null context keeps 50 and 8000; MPAndroidChart instead logs an error and takes
        // ViewConfiguration's unscaled defaults.
        if (context == null) {
            return;
        }
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        minimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        metrics = context.getResources().getDisplayMetrics();
    }
}
