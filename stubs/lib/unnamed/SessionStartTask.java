// Stands in for the analytics SDK's start task: SessionTracker.start runs it on the tracker's own
// thread, where it decides whether a new session begins (SessionTracker.handleStart).
package unnamed;

import android.content.Context;

final class SessionStartTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    SessionStartTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.handleStart(tracker, context);
    }
}
