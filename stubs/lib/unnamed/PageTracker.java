// Stands in for an analytics SDK's page hooks (onResume/onPause per activity): each hands the page to
// the SDK's session tracker, which times the page and the session and stores them on the device.
package unnamed;

import android.content.Context;

public class PageTracker {

    public static void onResume(Context context) {
        SessionTracker.getInstance().start(context);
    }

    public static void onPause(Context context) {
        SessionTracker.getInstance().stop(context);
    }
}
