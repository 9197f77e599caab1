// Stands in for the push SDK's logger as TagAliasReceiver calls it: each level goes to
// android.util.Log under the caller's tag.
package unnamed;

import android.util.Log;

public final class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    private LogUtil() {
    }
}
