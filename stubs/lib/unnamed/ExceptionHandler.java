// Stands in for the analytics SDK's handler of an exception it caught: logs it.
package unnamed;

import android.util.Log;

public final class ExceptionHandler {

    public static void handle(Exception e) {
        Log.w(ExceptionHandler.class.getSimpleName(), e);
    }

    private ExceptionHandler() {
    }
}
