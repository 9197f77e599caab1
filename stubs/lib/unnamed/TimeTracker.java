// Stands in for the push SDK's timing helper: made when a step starts, logs the step's elapsed time.
package unnamed;

import android.os.SystemClock;

public final class TimeTracker {
    private final long startedAt = SystemClock.elapsedRealtime();

    public void logElapsed(String tag, String message) {
        Reporter.debug(tag, message + (SystemClock.elapsedRealtime() - startedAt));
    }
}
