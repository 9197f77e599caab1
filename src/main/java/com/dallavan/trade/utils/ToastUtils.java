/*
 * Shows short toasts and does nothing when the context is null or the text is null or empty. The
 * resource-id variant first resolves the string, after its own null-context check, and then goes
 * through the same checks.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void showToastResId(Context context, @StringRes int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            if (context != null) {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
