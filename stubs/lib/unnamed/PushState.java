// Stands in for the push SDK's registration status, read by PushService's log line. Nothing
// registers with a push server here, so it stays 0 (not registered).
package unnamed;

public final class PushState {
    public static volatile int status;

    private PushState() {
    }
}
