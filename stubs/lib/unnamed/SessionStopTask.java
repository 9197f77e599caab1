// Stands in for the analytics SDK's stop task: SessionTracker.stop runs it on the tracker's own
// thread, where the page times and the session duration are stored (SessionTracker.handleStop).
package unnamed;

import android.content.Context;

final class SessionStopTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    SessionStopTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.handleStop(tracker, context);
    }
}
