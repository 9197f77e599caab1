package com.dallavan.trade.utils;

// Logging is disabled; both methods do nothing.
public class LogUtils {

    /**
     * Arguments are never read, so null tags and messages are accepted.
     */
    public static void logDebug(String tag, String debugMessage) {
    }

    public static void logError(String tag, String errorMessage) {
    }

}
