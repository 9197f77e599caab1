/*
 * Carries five String values, exchange, market_type, price_lower, price_upper and status. The
 * constructor sets all five together, and setters change them one at a time.
 */
package com.dallavan.trade.model;

public class SubNotifyModel {
    private String exchange;
    private String market_type;
    /**
     * The price bounds are Strings, so any parsing or numeric comparison is left to the caller,
     * and nothing here ties price_lower to be below price_upper.
     */
    private String price_lower;
    private String price_upper;
    private String status;

    /**
     * This is the only constructor, so every instance starts with all five values supplied, though
     * any of them may be null.
     */
    public SubNotifyModel(String exchange, String market_type, String price_lower, String price_upper, String status) {
        this.exchange = exchange;
        this.market_type = market_type;
        this.price_lower = price_lower;
        this.price_upper = price_upper;
        this.status = status;
    }

    public String getExchange() {
        return exchange;
    }

    public String getMarket_type() {
        return market_type;
    }

    public String getPrice_lower() {
        return price_lower;
    }

    public String getPrice_upper() {
        return price_upper;
    }

    public String getStatus() {
        return status;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setMarket_type(String market_type) {
        this.market_type = market_type;
    }

    public void setPrice_lower(String price_lower) {
        this.price_lower = price_lower;
    }

    public void setPrice_upper(String price_upper) {
        this.price_upper = price_upper;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
