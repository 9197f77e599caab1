/*
 * Holds one coin deposit record: the amount and its display form, the receiving address in full
 * and display forms, ids, coin type, confirmations, status, remark, explorer link, transaction id
 * and creation time. Every field is set and read on its own. Nothing here derives the display
 * fields or checks status against confirmations.
 */
package com.dallavan.trade.model;

/**
 * 充值详情
 */
public class CoinDepositInfo {
    private String actual_amount_display; // 实际到账数量显示
    private String amount; // 数量
    private String coin_address;    // 币种钱包地址
    private String coin_address_display;    // 显示币种钱包地址
    private String coin_deposit_id; // 币种充值id
    private String coin_type;   // 币种
    /**
     * confirmations is a string, so the cancelled or failed marker must be matched as the text
     * "-1" or parsed first. Integer.parseInt("-1") gives -1, while a blank value would throw
     * NumberFormatException.
     */
    private String confirmations; // 已确认数, -1表示已撤销/失败
    /**
     * For a value such as 1500000000.25 seconds, multiply by 1000 and cast to long to get
     * 1500000000250 milliseconds for java.util.Date.
     */
    private double create_time; // 创建时间， Unix时间戳（秒为单位， float类型）
    /**
     * explorer is kept as a plain string and is not combined with tx_id here.
     */
    private String explorer;    // 浏览器URL
    private String remark;  // 备注，管理员审核充值订单时所填写
    private String status;  // 充值状态
    private String status_display;  // 充值状态显示
    private String tx_id;   // 在区块链中的tx_id

    public String getActual_amount_display() {
        return actual_amount_display;
    }

    public String getAmount() {
        return amount;
    }

    public String getCoin_address() {
        return coin_address;
    }

    public String getCoin_address_display() {
        return coin_address_display;
    }

    public String getCoin_deposit_id() {
        return coin_deposit_id;
    }

    public String getCoin_type() {
        return coin_type;
    }

    public String getConfirmations() {
        return confirmations;
    }

    public double getCreate_time() {
        return create_time;
    }

    public String getExplorer() {
        return explorer;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_display() {
        return status_display;
    }

    public String getTx_id() {
        return tx_id;
    }

    public void setActual_amount_display(String actual_amount_display) {
        this.actual_amount_display = actual_amount_display;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoin_address(String coin_address) {
        this.coin_address = coin_address;
    }

    public void setCoin_address_display(String coin_address_display) {
        this.coin_address_display = coin_address_display;
    }

    public void setCoin_deposit_id(String coin_deposit_id) {
        this.coin_deposit_id = coin_deposit_id;
    }

    public void setCoin_type(String coin_type) {
        this.coin_type = coin_type;
    }

    public void setConfirmations(String confirmations) {
        this.confirmations = confirmations;
    }

    public void setCreate_time(double create_time) {
        this.create_time = create_time;
    }

    public void setExplorer(String explorer) {
        this.explorer = explorer;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_display(String status_display) {
        this.status_display = status_display;
    }

    public void setTx_id(String tx_id) {
        this.tx_id = tx_id;
    }
}
