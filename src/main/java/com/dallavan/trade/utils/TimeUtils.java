package com.dallavan.trade.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class TimeUtils {
    /**
     * timestamp is in seconds and is converted to milliseconds. Formatting uses the default time
     * zone.
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(timestamp * 1000);
    }

    /**
     * Compares the year and month, so the same month in different years is another month. Both
     * inputs are in seconds.
     */
    public static boolean isSameMonth(double time1, double time2) {
        BigDecimal bigDecimal1 = new BigDecimal(time1);
        String time1String = bigDecimal1.toPlainString();
        double time1Double = Double.valueOf(time1String);

        BigDecimal bigDecimal2 = new BigDecimal(time2);
        String time2String = bigDecimal2.toPlainString();
        double time2Double = Double.valueOf(time2String);

        String pattern = "yyyy-MM";
        return TimeUtils.formatTimestamp((long) time1Double, pattern).equals(TimeUtils.formatTimestamp((long) time2Double, pattern));
    }
}
