/*
 * Record of one coin withdrawal with a getter and setter for every field, so it can be filled and
 * read field by field. Amounts and fees are kept as strings, so no floating-point rounding happens
 * on them here; only create_time is numeric. It shares its keys with CoinWithdrawRes, except that
 * confirmations is text here and explorer and app_coin_address_display exist only in this class.
 */
package com.dallavan.trade.model.httpbody;

public class CoinWithdrawHistory {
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
     * confirmations : 1/0
     * tx_fee : 111.00000000
     * fee : 111.00000000
     */

    private String coin_withdraw_id;
    private String coin_type;
    private String coin_address;
    /**
     * Each amount has a raw form and a _display form, stored separately; nothing here derives one
     * from the other. In the sample they differ: 111.00000000 against 0.00000010.
     */
    private String amount;
    private String amount_display;
    private String actual_amount;
    private String actual_amount_display;
    /**
     * status holds the raw value, created in the sample, and status_display holds a separate text;
     * no check ties the two together or limits status to a fixed set.
     */
    private String status;
    private String status_display;
    private String tx_id;
    /**
     * A double keeps the fractional part of values like 1539659666.6892; its fourteen significant
     * digits fit within double precision. It is 0.0 when never set.
     */
    private double create_time;
    /**
     * Text rather than int, so a value shaped like 1/0 in the sample is held as is, whereas
     * CoinWithdrawRes keeps the same key as an int.
     */
    private String confirmations;
    private String tx_fee;
    private String fee;
    /**
     * explorer, remark and app_coin_address_display have no sample in the comment above and stay
     * null unless set.
     */
    private String explorer;
    private String remark;
    private String app_coin_address_display;

    public double getCreate_time() {
        return create_time;
    }

    public void setCreate_time(double create_time) {
        this.create_time = create_time;
    }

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

    public String getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(String confirmations) {
        this.confirmations = confirmations;
    }

    public String getExplorer() {
        return explorer;
    }

    public void setExplorer(String explorer) {
        this.explorer = explorer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getApp_coin_address_display() {
        return app_coin_address_display;
    }

    public void setApp_coin_address_display(String app_coin_address_display) {
        this.app_coin_address_display = app_coin_address_display;
    }
}
