// Stands in for an analytics SDK's page hooks (onResume/onPause per activity): records the page on
// screen and, when it leaves, how long it was shown.
package unnamed;

import android.content.Context;
import android.os.SystemClock;

public class PageTracker {
    static String currentPage;
    static long resumedAt;
    static String lastPage;
    static long lastPageSeconds;

    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        String page = context.getClass().getName();
        if (page.equals(currentPage)) {
            lastPage = page;
            lastPageSeconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000;
            currentPage = null;
        }
    }
}
