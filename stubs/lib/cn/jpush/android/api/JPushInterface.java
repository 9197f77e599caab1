// Stands in for the JPush SDK's cn.jpush.android.api.JPushInterface (the SDK's entry point). No push
// server is reachable here: init runs the SDK's one-time start-up (AppInitializer) and starts the
// SDK's push service, and an alias/tags request is filed in the SDK's request registry, its answer
// broadcast to the SDK's TagAliasReceiver and, while still pending, answered through the app's
// callback on the main looper, as the SDK answers it.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

import cn.jpush.android.service.PushService;
import cn.jpush.android.service.TagAliasReceiver;
import cn.jpush.android.service.g;
import unnamed.AppInitializer;

public class JPushInterface {
    private static boolean debugMode;
    private static long lastSequence;

    public static void setDebugMode(boolean debug) {
        // Only stored here and never read; the JPush SDK uses this setting to turn its debug
        // logging on.
        debugMode = debug;
    }

    public static void init(Context context) {
        AppInitializer.getInstance().init(context);
        context.startService(new Intent(context, PushService.class));
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        final long sequence = nextSequence();
        g.a().a(sequence, new h(alias, tags, callback));
        // The receiver reads the sequence, the error code and the action under names its string
        // table hides, so the broadcast can carry none of them: the receiver gets it, finds no
        // sequence and leaves the request filed. A request still filed is answered here.
        context.sendBroadcast(new Intent(context, TagAliasReceiver.class));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (g.a().a(sequence) != null) {
                    g.a().b(sequence);
                    // Always answers code 0, meaning success, with the alias and tags as asked;
                    // the SDK itself can answer with an error code.
                    callback.gotResult(0, alias, tags);
                }
            }
        });
    }

    private static synchronized long nextSequence() {
        return ++lastSequence;
    }
}
