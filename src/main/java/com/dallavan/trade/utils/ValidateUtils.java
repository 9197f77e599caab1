/*
 * Both checks reject null and empty input first and need the whole string to match.
 */
package com.dallavan.trade.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Local format checks run before a request is sent.
 */
public class ValidateUtils {

    /** A mainland mobile number (country key 86): 11 digits, "1" then 3-9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        // "13800138000" passes; "12345678901" fails on its second digit, and a leading +86 fails
        // too.
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
