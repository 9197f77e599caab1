// Stands in for the SDK's error logger: logs an exception the SDK caught.
package unnamed;

import android.util.Log;

public final class ErrorReporter {

    public static void report(Exception e) {
        Log.w(ErrorReporter.class.getSimpleName(), e);
    }

    private ErrorReporter() {
    }
}
