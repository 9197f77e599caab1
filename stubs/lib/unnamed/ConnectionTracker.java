// Stands in for the push SDK's connection state, read by PushService's log line: 0 while no push
// connection is open, which is always so here (a push connection needs the vendor's server).
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectionTracker {
    public static final AtomicInteger state = new AtomicInteger();

    private ConnectionTracker() {
    }
}
