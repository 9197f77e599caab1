// Stands in for the push/analytics SDK's configuration: ready once the SDK has started
// (SdkBootstrap.start), with the app key the app declares in its manifest meta-data (none when the
// manifest declares none).
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class SdkConfig {
    private static final String APP_KEY = "JPUSH_APPKEY";

    private static volatile boolean ready;
    private static volatile String appKey;

    static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = info.metaData == null ? null : info.metaData.getString(APP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static String getAppKey() {
        return appKey;
    }

    private SdkConfig() {
    }
}
