/*
 * Response for one coin withdrawal with a plain getter and setter per field. Its keys match
 * CoinWithdrawHistory, except that confirmations is an int and the explorer and address-display
 * fields are absent. Amounts and fees stay strings, so callers get back the exact decimal text
 * that was set.
 */
package com.dallavan.trade.model.httpbody;

public class CoinWithdrawRes {
    /**
     * coin_withdraw_id : 1
     * coin_type : BTC
     * coin_address : xxx
     * amount : 111.00000000
     * amount_display : 0.00000010
     * actual_amount : 111.00000000
     * actual_amount_display : 0.00000009
     * status : created
     * status_display : 已创建
     * tx_id : 0
     * create_time : 1539659666.6892
     * confirmations : 1
     * tx_fee : 111.00000000
     * fee : 111.00000000
     */

    private String coin_withdraw_id;
    private String coin_type;
    private String coin_address;
    /**
     * amount and actual_amount each pair with a _display string that the class keeps independent.
     * The sample shows differing values: 111.00000000 with 0.00000010, and 111.00000000 with
     * 0.00000009.
     */
    private String amount;
    private String amount_display;
    private String actual_amount;
    private String actual_amount_display;
    /**
     * status carries the raw value, created in the sample, next to status_display; no check ties
     * the two together.
     */
    private String status;
    private String status_display;
    private String tx_id;
    /**
     * Numeric with a fractional part, as in 1539659666.6892 from the sample; it is 0.0 when never
     * set.
     */
    private double create_time;
    /**
     * An int holds only whole counts such as the sample's 1. It defaults to 0, which cannot be
     * told apart from an explicit zero.
     */
    private int confirmations;
    private String tx_fee;
    private String fee;
    /**
     * remark has no sample entry above and stays null unless set.
     */
    private String remark;

    public String getCoin_withdraw_id() {
        return coin_withdraw_id;
    }

    public void setCoin_withdraw_id(String coin_withdraw_id) {
        this.coin_withdraw_id = coin_withdraw_id;
    }

    public String getCoin_type() {
        return coin_type;
    }

    public void setCoin_type(String coin_type) {
        this.coin_type = coin_type;
    }

    public String getCoin_address() {
        return coin_address;
    }

    public void setCoin_address(String coin_address) {
        this.coin_address = coin_address;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount_display() {
        return amount_display;
    }

    public void setAmount_display(String amount_display) {
        this.amount_display = amount_display;
    }

    public String getActual_amount() {
        return actual_amount;
    }

    public void setActual_amount(String actual_amount) {
        this.actual_amount = actual_amount;
    }

    public String getActual_amount_display() {
        return actual_amount_display;
    }

    public void setActual_amount_display(String actual_amount_display) {
        this.actual_amount_display = actual_amount_display;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_display() {
        return status_display;
    }

    public void setStatus_display(String status_display) {
        this.status_display = status_display;
    }

    public String getTx_id() {
        return tx_id;
    }

    public void setTx_id(String tx_id) {
        this.tx_id = tx_id;
    }

    public double getCreate_time() {
        return create_time;
    }

    public void setCreate_time(double create_time) {
        this.create_time = create_time;
    }

    public int getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(int confirmations) {
        this.confirmations = confirmations;
    }

    public String getTx_fee() {
        return tx_fee;
    }

    public void setTx_fee(String tx_fee) {
        this.tx_fee = tx_fee;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
