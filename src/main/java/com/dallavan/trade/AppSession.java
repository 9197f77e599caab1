/*
 * Holds login and device state for the whole process in static fields: the session token, user
 * profile, locale, udesk id, withdraw info and the pattern flag, so every caller reads and writes
 * the same copy.
 */
package com.dallavan.trade;

import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.WithdrawInfo;

import java.util.Locale;

public class AppSession {
    public static String token = "";
    public static UserInfo userInfo = null;
    public static boolean loggedIn = false;
    public static Locale locale;
    public static String udeskId = "";
    public static WithdrawInfo withdrawInfo = null;
    /** Set when the unlock pattern matched on the pattern-lock screen. */
    public static boolean patternVerified = false;
    public static void setUserInfo(UserInfo userInfo) {
        AppSession.userInfo = userInfo;
    }
    public static void setToken(String token) {
        AppSession.token = token;
    }
}
