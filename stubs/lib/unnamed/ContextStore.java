// Stands in for the push SDK's context holder: keeps the application context of the component that
// reached the SDK (PushService calls init on create, bind and each start command).
package unnamed;

import android.content.Context;

public final class ContextStore {
    static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private ContextStore() {
    }
}
