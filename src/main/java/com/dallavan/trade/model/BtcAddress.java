/*
 * Holds one withdrawal address for a coin: its full and masked forms, the coin type, a remark, a
 * default flag and the id used when withdrawing.
 */
package com.dallavan.trade.model;

/**
 * 获取BTC地址列表
 */
public class BtcAddress {
    private String coin_address; // 币种钱包地址
    private String coin_type; // 币种：BTC, LTC等
    /**
     * The masked and full addresses are set separately, so nothing here derives one from the
     * other.
     */
    private String hidden_coin_address; // 经过隐藏的币种钱包地址,仅用于展示
    /**
     * This is a primitive boolean, so an address whose flag was never set reads as not default.
     */
    private boolean is_default; // 是否为默认地址
    private String remark; // 币种钱包地址备注
    private String withdraw_address_id; // 币种钱包地址id,在发起提现的时候作为参数使用

    public String getCoin_address() {
        return coin_address;
    }

    public String getCoin_type() {
        return coin_type;
    }

    public String getHidden_coin_address() {
        return hidden_coin_address;
    }

    public String getRemark() {
        return remark;
    }

    public String getWithdraw_address_id() {
        return withdraw_address_id;
    }

    /**
     * isIs_default and is_default both return the same field, so either may be used and they can
     * never disagree.
     */
    public boolean isIs_default() {
        return is_default;
    }

    public boolean is_default() {
        return is_default;
    }

    public void setCoin_address(String coin_address) {
        this.coin_address = coin_address;
    }

    public void setCoin_type(String coin_type) {
        this.coin_type = coin_type;
    }

    public void setHidden_coin_address(String hidden_coin_address) {
        this.hidden_coin_address = hidden_coin_address;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWithdraw_address_id(String withdraw_address_id) {
        this.withdraw_address_id = withdraw_address_id;
    }
}
