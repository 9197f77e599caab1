/*
 * Holds one set of values for an exchange and market_type: close, display_close, high, low,
 * increase, increase_name and the is_increase flag. All are exposed through plain getters and
 * setters with no checks.
 */
package com.dallavan.trade.model;

public class Ticker {
    /**
     * Prices and the increase are Strings, not numbers, so arithmetic or sorting needs explicit
     * parsing. display_close is a separate value beside close and is not derived from it here.
     */
    private String close;
    private String display_close;
    private String exchange;
    private String high;
    private String increase;
    private String increase_name;
    /**
     * is_increase is stored apart from increase, and nothing in this class keeps the flag and the
     * value in agreement. It reads false until set.
     */
    private boolean is_increase;
    private String low;
    private String market_type;

    public String getClose() {
        return close;
    }

    public String getDisplay_close() {
        return display_close;
    }

    public String getExchange() {
        return exchange;
    }

    public String getHigh() {
        return high;
    }

    public String getIncrease() {
        return increase;
    }

    public String getIncrease_name() {
        return increase_name;
    }

    public String getLow() {
        return low;
    }

    public String getMarket_type() {
        return market_type;
    }

    public boolean isIs_increase() {
        return is_increase;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setDisplay_close(String display_close) {
        this.display_close = display_close;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setIncrease(String increase) {
        this.increase = increase;
    }

    public void setIncrease_name(String increase_name) {
        this.increase_name = increase_name;
    }

    public void setIs_increase(boolean is_increase) {
        this.is_increase = is_increase;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setMarket_type(String market_type) {
        this.market_type = market_type;
    }
}
