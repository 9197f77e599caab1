/*
 * Stores one price ticker for a currency pair on an exchange. It holds the current and previous
 * price, percentage change, and proposed and main price, plus a list position and two boolean
 * flags. As a Realm model with no @Ignore fields, every field, flags and position included, is
 * saved in the local Realm database.
 */
package com.dallavan.trade.model;

import io.realm.RealmObject;

/**
 * No field is marked as a primary key, so Realm cannot match an update to an existing row. Saving
 * the same pair twice stores two objects unless the caller queries or deletes first.
 */
public class OtherTradeTickerRes extends RealmObject {
    /**
     * Trading currency name
     */
    private String buy_asset_type;
    /**
     * Ref currency name
     */
    private String sell_asset_type;
    /**
     * 交易所
     */
    private String exchange;

    /**
     * 市场类型
     */
    private String market_type;

    /**
     * 实时价格
     */
    private String last;
    /**
     * 上一次的价格
     */
    private String old_last;
    /**
     * 涨跌百分比
     */
    private String increase;
    /**
     * 建议价格
     */
    private String proposed_price;
    /**
     * 主价格
     */
    private String main_price;

    /**
     * 位置
     */
    private int position;
    /**
     * 是否选中
     */
    private boolean checked;
    /**
     * 只提醒
     */
    private boolean onlyNotify;

    public String getBuy_asset_type() {
        return buy_asset_type;
    }

    public String getExchange() {
        return exchange;
    }

    public String getIncrease() {
        return increase;
    }

    public String getLast() {
        return last;
    }

    public String getMain_price() {
        return main_price;
    }

    public String getMarket_type() {
        return market_type;
    }

    public String getOld_last() {
        return old_last;
    }

    public int getPosition() {
        return position;
    }

    public String getProposed_price() {
        return proposed_price;
    }

    public String getSell_asset_type() {
        return sell_asset_type;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isOnlyNotify() {
        return onlyNotify;
    }

    public void setBuy_asset_type(String buy_asset_type) {
        this.buy_asset_type = buy_asset_type;
    }

    /**
     * On a managed object every setter, this one included, must run inside a Realm write
     * transaction, or Realm throws IllegalStateException.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setIncrease(String increase) {
        this.increase = increase;
    }

    /**
     * Setting last does not move the earlier value into old_last. A caller wanting the change kept
     * must call setOld_last(getLast()) before setLast.
     */
    public void setLast(String last) {
        this.last = last;
    }

    public void setMain_price(String main_price) {
        this.main_price = main_price;
    }

    public void setMarket_type(String market_type) {
        this.market_type = market_type;
    }

    public void setOld_last(String old_last) {
        this.old_last = old_last;
    }

    public void setOnlyNotify(boolean onlyNotify) {
        this.onlyNotify = onlyNotify;
    }

    /**
     * position defaults to 0, so tickers share position 0 until positions are assigned.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setProposed_price(String proposed_price) {
        this.proposed_price = proposed_price;
    }

    public void setSell_asset_type(String sell_asset_type) {
        this.sell_asset_type = sell_asset_type;
    }
}
