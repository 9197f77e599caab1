// Stands in for the JPush SDK's cn.jpush.android.api.JPushInterface (the SDK's entry point). No push
// server is reachable here: init starts the SDK's push service by name, and an alias/tags request is
// accepted locally and answered through the app's callback on the main looper, as the SDK answers it.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    // the SDK's service, named by string: the class joins the build in a later issue
    private static final String PUSH_SERVICE = "cn.jpush.android.service.PushService";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), PUSH_SERVICE));
        context.startService(intent);
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
