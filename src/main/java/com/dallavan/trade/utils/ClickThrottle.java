/*
 * Rejects clicks that come less than 500 ms after the last accepted one. The timestamp is static
 * and the method is synchronized, so every caller in the process shares the same throttle.
 */
package com.dallavan.trade.utils;

public class ClickThrottle {
    // 两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime = 0;

    //防止快速重复点击
    public synchronized static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Only accepted clicks move the timestamp. With an accepted click at 1000 ms, a click at
        // 1300 gives true and the timestamp stays at 1000. A click at 1500 gives false and becomes
        // the new timestamp.
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
