/*
 * Answers one yes-or-no question about connectivity; a device with no active network, or a null
 * context, counts as offline.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is available and connected; false for a null context.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, as in airplane mode.
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable() && networkInfo.isConnected();
            }
        }
        return false;
    }
}
