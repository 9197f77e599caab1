/*
 * Runtime exception for API failures whose message falls back to a fixed default text when null or
 * empty; the code argument never affects the result.
 */
package com.dallavan.trade.http;

import android.text.TextUtils;

public class ApiException extends RuntimeException {

    public ApiException(int code, String message) {
        this(messageOrDefault(code, message));
    }

    public ApiException(String message) {
        super(message);
    }

    private static String messageOrDefault(int code, String message) {
        return TextUtils.isEmpty(message) ? "未知错误" : message;
    }
}
