// Stands in for the push SDK's service check: the push service may run once the SDK has been
// initialised (JPushInterface.init -> AppInitializer -> SdkBootstrap).
package unnamed;

import android.app.Service;

public final class ServiceGuard {

    // the second argument is the SDK's own; nothing here depends on it
    public static boolean isAllowed(Service service, boolean flag) {
        return service != null && SdkConfig.isReady();
    }

    private ServiceGuard() {
    }
}
