/*
 * Each method turns both doubles into BigDecimals through their decimal strings; the AsDecimal
 * variants return the exact result, the others round it back to a double with doubleValue.
 */
package com.dallavan.trade.utils;

import java.math.BigDecimal;

/**
 * Exact arithmetic on amounts passed as doubles. String.valueOf keeps the decimal form of each
 * value, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
 */
public class Decimals {

    public static BigDecimal addAsDecimal(double v1, double v2) {
        // NaN or infinite input makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(String.valueOf(v1)).add(new BigDecimal(String.valueOf(v2)));
    }

    public static BigDecimal subtractAsDecimal(double v1, double v2) {
        return new BigDecimal(String.valueOf(v1)).subtract(new BigDecimal(String.valueOf(v2)));
    }

    public static BigDecimal multiplyAsDecimal(double v1, double v2) {
        // 1.1 times 1.1 gives exactly 1.21, where double arithmetic gives 1.2100000000000002.
        return new BigDecimal(String.valueOf(v1)).multiply(new BigDecimal(String.valueOf(v2)));
    }

    public static double add(double v1, double v2) {
        return addAsDecimal(v1, v2).doubleValue();
    }

    /**
     * subtract(1.0, 0.9) gives 0.1, not 0.09999999999999998.
     */
    public static double subtract(double v1, double v2) {
        return subtractAsDecimal(v1, v2).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return multiplyAsDecimal(v1, v2).doubleValue();
    }
}
