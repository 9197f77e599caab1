// Stands in for Tencent Bugly, a crash-report and upgrade service (its servers can't be reached here, and its
// library fails bytecode verification under Robolectric): init keeps what the app gives it and reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static Context applicationContext;
    public static String appId;

    /**
     * isDebug is ignored here, unlike in Bugly.
     */
    public static synchronized void init(Context context, String appId, boolean isDebug) {
        applicationContext = context;
        Bugly.appId = appId;
    }
}
