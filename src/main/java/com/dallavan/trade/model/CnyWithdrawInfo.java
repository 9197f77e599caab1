/*
 * Holds one cash withdrawal record: amount, fee, bank name and card number, a nested card info
 * object, cash type, withdrawal id, status, remark and creation time, all with plain getters and
 * setters.
 */
package com.dallavan.trade.model;

public class CnyWithdrawInfo {
    /**
     * amount and fee are separate strings; no net amount is kept or computed here.
     */
    private String amount; // 提现数量
    private String bank_name; // 银行卡开户行
    /**
     * card_info stays null until it is set, so check it before reading its bank or branch fields.
     */
    private BankCardInfo card_info; // 银行卡信息
    private String card_no; // 银行卡号
    private String cash_type;
    private String cash_withdraw_id; // 提现id
    /**
     * create_time is a double and defaults to 0.0 when never set, which reads as the epoch if
     * treated as a timestamp.
     */
    private double create_time;
    private String fee; // 手续费
    private String remark; // 备注
    private String status; // 交易状态：cancel: 已撤销，done：已完成，to_be_confirmed : 待付款

    public String getAmount() {
        return amount;
    }

    public String getBank_name() {
        return bank_name;
    }

    public BankCardInfo getCard_info() {
        return card_info;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getCash_type() {
        return cash_type;
    }

    public String getCash_withdraw_id() {
        return cash_withdraw_id;
    }

    public double getCreate_time() {
        return create_time;
    }

    public String getFee() {
        return fee;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCard_info(BankCardInfo card_info) {
        this.card_info = card_info;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setCash_type(String cash_type) {
        this.cash_type = cash_type;
    }

    public void setCash_withdraw_id(String cash_withdraw_id) {
        this.cash_withdraw_id = cash_withdraw_id;
    }

    public void setCreate_time(double create_time) {
        this.create_time = create_time;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
