// Stands in for the push SDK's set-up of the service's surroundings on create: a fresh service
// starts with no push connection.
package unnamed;

import android.content.Context;

public final class ServiceEnvironment {

    public static void prepare(Context context) {
        ContextStore.init(context);
        ConnectionTracker.state.set(0);
    }

    private ServiceEnvironment() {
    }
}
