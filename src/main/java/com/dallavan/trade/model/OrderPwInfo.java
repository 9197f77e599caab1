/*
 * Holds when the trade password was last entered and the required entry frequency, kept as a
 * String. Nothing here decides whether a new prompt is due.
 */
package com.dallavan.trade.model;

public class OrderPwInfo {
    /**
     * This is a double, so the time may carry a fraction; it is 0.0 when never set.
     */
    private double last_enter_password_time;
    private String trade_password_frequency;

    /**
     * 获取上次输入交易密码的时间
     */
    public double getLast_enter_password_time() {
        return last_enter_password_time;
    }

    /**
     * 获取交易密码输入频率
     */
    public String getTrade_password_frequency() {
        return trade_password_frequency;
    }

    public void setLast_enter_password_time(double last_enter_password_time) {
        this.last_enter_password_time = last_enter_password_time;
    }

    public void setTrade_password_frequency(String trade_password_frequency) {
        this.trade_password_frequency = trade_password_frequency;
    }
}
