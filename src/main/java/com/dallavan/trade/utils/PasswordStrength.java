/*
 * Scores a password on length, letters, digits and special characters, and turns the total into
 * one of the level strings "forbidden", "low", "middle" or "high". Each has* helper compiles its
 * regex on every call and matches the whole string with .* on both sides, so one matching
 * character anywhere is enough. getStrengthLevel adds those checks to digit and special-character
 * counts from CharCountUtils.
 */
package com.dallavan.trade.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordStrength {

    public static boolean hasLetter(String pwd) {
        String regex = ".*[a-zA-Z]+.*";//字母
        Matcher m = Pattern.compile(regex).matcher(pwd);
        // matches() must cover the whole input, which is why the patterns have a leading and
        // trailing .*.
        return m.matches();
    }

    public static boolean hasDigit(String pwd) {
        String regex = ".*[0-9]+.*";//数字
        Matcher m = Pattern.compile(regex).matcher(pwd);
        return m.matches();
    }

    public static boolean hasSpecialChar(String pwd) {
        String regex = ".*[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\\\]+.*";//特殊字符
        Matcher m = Pattern.compile(regex).matcher(pwd);
        return m.matches();
    }

    public static boolean hasLowerCase(String pwd) {
        String regex = ".*[a-z]+.*";//小写字符
        Matcher m = Pattern.compile(regex).matcher(pwd);
        return m.matches();
    }

    public static boolean hasUpperCase(String pwd) {
        String regex = ".*[A-Z]+.*";//大写字符
        Matcher m = Pattern.compile(regex).matcher(pwd);
        return m.matches();
    }

    /**
     * 密码长度
     * 5分 少于6个字符
     * 10分 6到8个字符
     * 25分 大于8个字符
     * <p>
     * 密码字母
     * 10分 包含字母
     * 10分 字母大小写字符混合
     * <p>
     * 密码数字
     * 10分 包含一个数字
     * 10分 大于三个数字
     * <p>
     * 密码字符
     * 10分 包含一个特殊字符
     * 5分 包含大于3个特殊字符
     * <p>
     * 禁止：小于10
     * 低强度：10~40
     * 中强度：40~70
     * 高强度：70及以上
     */
    public static String getStrengthLevel(String pwd) {
        // The score ranges from 5 to 80 (25+20+20+15). Example: "Abc12345" has 8 characters (10),
        // letters (+10), mixed case (+10), a digit (+10) and 5 digits (+10), giving 50, so the
        // result is "middle". A null pwd throws a NullPointerException at length().
        int score = 0;
        if (pwd.length() < 6) {
            score += 5;
        } else if (pwd.length() >= 6 && pwd.length() <= 8) {
            score += 10;
        } else if (pwd.length() > 8) {
            score += 25;
        }
        if (hasLetter(pwd)) {
            score += 10;
            if (hasLowerCase(pwd) && hasUpperCase(pwd)) {
                score += 10;
            }
        }
        if (hasDigit(pwd)) {
            score += 10;
            if (CharCountUtils.countDigits(pwd) > 3) {
                score += 10;
            }
        }

        if (hasSpecialChar(pwd)) {
            score += 10;
            if (CharCountUtils.countSpecialChars(pwd) > 3) {
                score += 5;
            }
        }
        // Only a password shorter than 6 characters with no letter, digit or special character
        // scores below 10, for example "".
        if (score < 10) {
            return "forbidden";
        } else if (score >= 10 && score < 40) {
            return "low";
        } else if (score >= 40 && score < 70) {
            return "middle";
        } else {
            return "high";
        }
    }

}
