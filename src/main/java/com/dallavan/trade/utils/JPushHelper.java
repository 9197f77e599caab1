/*
 * Sets the JPush alias through a Handler message with code 1001. The alias callback saves the
 * alias through AppConfig on success. On a 6002 timeout it posts the same message again after a
 * delay. Any other code is only logged.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JPushHelper {
    private static final String TAG = JPushHelper.class.getSimpleName();

    private Context context;

    public JPushHelper(Context context) {
        this.context = context;
    }

    public void setAlias(String alias) {
        handler.sendMessage(handler.obtainMessage(1001, alias));
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds this
     * helper. That thread must have one.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // The callback below receives the result of this call.
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, null, tagAliasCallback);
                    break;
                default:
                    LogUtils.logError(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogUtils.logError(TAG, "Set tag and alias success");
                    // Saving the alias lets AppConfig.uploadDeviceStatus report this device.
                    AppConfig.saveJpushAlias(alias);
                    break;
                case 6002:
                    LogUtils.logError(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // The retry comes 60 * 1000 = 60000 ms later and repeats as long as timeouts
                    // keep happening.
                    handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 60 * 1000);
                    break;
                default:
                    LogUtils.logDebug(TAG, "Failed with errorCode = " + code);
            }
        }
    };

}
