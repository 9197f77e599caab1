/*
 * Both counters walk the text one char at a time and return 0 for an empty string; a null text
 * throws at length().
 */
package com.dallavan.trade.utils;

/**
 * Counts the characters of a password that PasswordStrength scores: digits, and the special
 * characters of PasswordStrength.hasSpecialChar.
 */
public class CharCountUtils {

    public static int countDigits(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Only ASCII 0 to 9 count, so "a1b22" gives 3.
            if (text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                count++;
            }
        }
        return count;
    }

    public static int countSpecialChars(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each char is passed to hasSpecialChar as a one-character string.
            if (PasswordStrength.hasSpecialChar(String.valueOf(text.charAt(i)))) {
                count++;
            }
        }
        return count;
    }
}
