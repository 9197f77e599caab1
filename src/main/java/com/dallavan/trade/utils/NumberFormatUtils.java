/*
 * Turns numeric values into display strings. The BigDecimal methods truncate toward zero. The
 * DecimalFormat methods round half-even and use the default locale's symbols. Unparseable input
 * throws NumberFormatException.
 */
package com.dallavan.trade.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    public static String formatTwoDecimals(double value) {
        // String.valueOf gives the shortest decimal form, so 0.1 stays 0.1 instead of its binary
        // expansion. 1.239 becomes "1.23", and -1.239 becomes "-1.23".
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_DOWN).toString();
    }

    public static String formatTwoDecimals(String value) {
        // Null or empty input gives "". Other text must parse as a number.
        return TextUtils.isEmpty(value) ? "" : new BigDecimal(value).setScale(2, BigDecimal.ROUND_DOWN).toString();
    }

    public static String formatWithPattern(String pattern, String value) {
        return TextUtils.isEmpty(value) ? "" : new DecimalFormat(pattern).format(Double.valueOf(value));
    }

    public static String formatEightDecimalsGrouped(String value) {
        // 保留8位小数并分组（用逗号隔开）
        return new DecimalFormat("###,##0.00000000").format(Double.valueOf(value));
    }

    public static String formatTwoDecimalsGrouped(String value) {
        // 保留2位小数并分组（用逗号隔开）
        return new DecimalFormat("###,##0.00").format(Double.valueOf(value));
    }

    public static String toPlainEightDecimals(String value) {
        // 精度为8位小数
        BigDecimal decimal = new BigDecimal(value).setScale(8, BigDecimal.ROUND_DOWN);
        return decimal.toPlainString();
    }

    public static String formatNonZeroEightDecimals(String value) {
        double number = Double.valueOf(value);
        // Any zero value, such as "0.000", gives "0" instead of "0.00000000". "1.5" gives
        // "1.50000000".
        if (number == 0) {
            return "0";
        }
        BigDecimal decimal = new BigDecimal(value).setScale(8, BigDecimal.ROUND_DOWN);
        return decimal.toPlainString();
    }
}
