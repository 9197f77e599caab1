/*
 * Describes one trading pair: the buy and sell asset types and symbols, a decimal-places value,
 * the minimum trade amount, the market name and a merge list. As a Realm model, all fields except
 * merge are stored in the local Realm database. It is also Serializable, so it can be written
 * through Java serialization.
 */
package com.dallavan.trade.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * Realm generates a proxy subclass for managed instances, so fields must be read and written
 * through these accessors. On a managed object, setters must run inside a write transaction. The
 * class relies on its implicit no-argument constructor, so adding a constructor with parameters
 * means keeping a public no-argument one.
 */
public class ExchangePair extends RealmObject implements Serializable{
    private String buy_asset_type;
    private String sell_asset_type;
    /**
     * Holds a decimal-places count as a String; it must be parsed to an int before it can drive
     * rounding or formatting.
     */
    private String sell_asset_type_places;
    private String sell_symbol;
    private String buy_symbol;
    private String least_amount;//交易最小量
    private String market;
    // 不存入数据库
    @Ignore
    private List<String> merge;

    public String getBuy_asset_type() {
        return buy_asset_type;
    }

    public String getBuy_symbol() {
        return buy_symbol;
    }

    public String getLeast_amount() {
        return least_amount;
    }

    public String getMarket() {
        return market;
    }

    public List<String> getMerge() {
        return merge;
    }

    public String getSell_asset_type() {
        return sell_asset_type;
    }

    public String getSell_asset_type_places() {
        return sell_asset_type_places;
    }

    public String getSell_symbol() {
        return sell_symbol;
    }

    public void setBuy_asset_type(String buy_asset_type) {
        this.buy_asset_type = buy_asset_type;
    }

    public void setBuy_symbol(String buy_symbol) {
        this.buy_symbol = buy_symbol;
    }

    public void setLeast_amount(String least_amount) {
        this.least_amount = least_amount;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setMerge(List<String> merge) {
        this.merge = merge;
    }

    public void setSell_asset_type(String sell_asset_type) {
        this.sell_asset_type = sell_asset_type;
    }

    public void setSell_asset_type_places(String sell_asset_type_places) {
        this.sell_asset_type_places = sell_asset_type_places;
    }

    public void setSell_symbol(String sell_symbol) {
        this.sell_symbol = sell_symbol;
    }

    @Override
    public String toString() {
        return "ExchangePair{" +
                "buy_asset_type='" + buy_asset_type + '\'' +
                ", sell_asset_type='" + sell_asset_type + '\'' +
                ", sell_asset_type_places='" + sell_asset_type_places + '\'' +
                ", sell_symbol='" + sell_symbol + '\'' +
                ", buy_symbol='" + buy_symbol + '\'' +
                ", least_amount='" + least_amount + '\'' +
                ", market='" + market + '\'' +
                ", merge=" + merge +
                '}';
    }
}
