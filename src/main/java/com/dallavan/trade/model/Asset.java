/*
 * Holds one currency's balance for display: total, available and frozen amounts, market value, a
 * sort key and a symbol. All are strings with getters and setters, plus a debug toString.
 */
package com.dallavan.trade.model;

/**
 * 币总资产
 */
public class Asset {
    /**
     * Every amount is kept as a string and this class does no arithmetic, so nothing here checks
     * any relation between the amounts.
     */
    private String asset;
    private String available;
    private String freeze;
    private String market_value;
    /**
     * sort is a string, so ordering by it as text places "10" before "2".
     */
    private String sort;
    private String symbol;

    public Asset() {
    }

    public String getAsset() {
        return asset;
    }

    public String getAvailable() {
        return available;
    }

    public String getFreeze() {
        return freeze;
    }

    public String getMarket_value() {
        return market_value;
    }

    public String getSort() {
        return sort;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public void setMarket_value(String market_value) {
        this.market_value = market_value;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "Asset{" +
                "available='" + available + '\'' +
                ", freeze='" + freeze + '\'' +
                ", asset='" + asset + '\'' +
                ", market_value='" + market_value + '\'' +
                '}';
    }
}
