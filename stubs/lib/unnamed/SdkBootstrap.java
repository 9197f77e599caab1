// Stands in for the push/analytics SDK's start-up, run once by AppInitializer.init: the SDK takes
// the application context and its configuration (SdkConfig).
package unnamed;

import android.content.Context;

public final class SdkBootstrap {

    public static void start(Context context) {
        ContextStore.init(context);
        SdkConfig.init(context);
    }
}
