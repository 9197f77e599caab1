/*
 * Holder for a status, an exchange, a price range given as lower and upper text, and a market
 * type. It has only the default constructor, so every field starts null and is filled through
 * setters.
 */
package com.dallavan.trade.model.httpbody;

public class Subscription {
    private String status;
    private String exchange;
    /**
     * price_lower and price_upper are strings, and nothing here checks that the lower bound stays
     * below the upper one.
     */
    private String price_lower;
    private String price_upper;
    private String market_type;

    public String getStatus() {
        return status;
    }

    public String getExchange() {
        return exchange;
    }

    public String getPrice_lower() {
        return price_lower;
    }

    public String getPrice_upper() {
        return price_upper;
    }

    public String getMarket_type() {
        return market_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setPrice_lower(String price_lower) {
        this.price_lower = price_lower;
    }

    public void setPrice_upper(String price_upper) {
        this.price_upper = price_upper;
    }

    public void setMarket_type(String market_type) {
        this.market_type = market_type;
    }
}
