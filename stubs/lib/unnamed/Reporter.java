// Stands in for the push/analytics SDK's internal logger (the one PushService, TagAliasReceiver,
// SessionTracker and AppInitializer call): each level goes to android.util.Log under the caller's tag.
package unnamed;

import android.util.Log;

public final class Reporter {

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void notice(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void report(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void failure(String tag, String message) {
        Log.e(tag, message);
    }

    private Reporter() {
    }
}
