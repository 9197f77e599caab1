// Stands in for the push SDK's periodic task, the heartbeat the service sends over its push
// connection. No push server is reachable here and no connection is ever open, so there is no
// heartbeat to send and nothing is scheduled.
package unnamed;

import android.content.Context;

public final class PeriodicTask {

    public static void schedule(Context context, long delayMillis) {
        Reporter.debug(PeriodicTask.class.getSimpleName(), "no push connection, no heartbeat: " + delayMillis);
    }

    private PeriodicTask() {
    }
}
