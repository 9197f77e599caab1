/*
 * Holds one cash deposit record in detail: raw and display amounts, the fee, the user's and the
 * company's bank card, ids, type, status, remark, a validate code and a creation time. The user
 * side and the company side each have a bank name, a card number and a nested BankCardInfo, all
 * set separately. Every amount is a string, and nothing here computes one amount from another or
 * checks them against each other.
 */
package com.dallavan.trade.model;

/**
 * 人民币充值详情
 */
public class CnyDepositInfo {
    /**
     * actual_amount is stored as given, not derived. With amount "100" and fee "2" it would be
     * "98", but setting amount or fee does not update it.
     */
    private String actual_amount; // 实际到账数量，实际到账=数量-手续费
    private String actual_amount_display; // 实际到账数量显示
    private String amount; // 充值数量
    private String amount_display; // 充值数量显示
    private String bank_name; // 银行卡开户行
    /**
     * card_info and company_card_info stay null until they are set, so read their fields only
     * after a null check.
     */
    private BankCardInfo card_info; // 用户银行卡信息
    private String card_no; // 银行卡号
    private String cash_deposit_id; // 充值id
    private String cash_type;   // 提现方式
    private String company_bank_name;   //公司 银行卡开户行
    private BankCardInfo company_card_info; // 官方银行卡信息
    private String company_card_no; // 官方银行卡号
    /**
     * create_time is a double. If it holds seconds, multiply it by 1000 and cast to long before
     * building a java.util.Date.
     */
    private double create_time; // 创建时间
    private String fee; // 手续费
    private String remark; // 备注
    /**
     * status is a plain string, so comparisons must match the exact lowercase codes such as
     * "to_be_confirmed"; an unknown code passes through unchecked.
     */
    private String status; // 交易状态：cancel: 已撤销，done：已完成，to_be_confirmed : 待付款
    /**
     * validate_code is stored and returned as it is, with no format enforced.
     */
    private String validate_code;

    public String getActual_amount() {
        return actual_amount;
    }

    public String getActual_amount_display() {
        return actual_amount_display;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_display() {
        return amount_display;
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

    public String getCash_deposit_id() {
        return cash_deposit_id;
    }

    public String getCash_type() {
        return cash_type;
    }

    public String getCompany_bank_name() {
        return company_bank_name;
    }

    public BankCardInfo getCompany_card_info() {
        return company_card_info;
    }

    public String getCompany_card_no() {
        return company_card_no;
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

    public String getValidate_code() {
        return validate_code;
    }

    public void setActual_amount(String actual_amount) {
        this.actual_amount = actual_amount;
    }

    public void setActual_amount_display(String actual_amount_display) {
        this.actual_amount_display = actual_amount_display;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_display(String amount_display) {
        this.amount_display = amount_display;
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

    public void setCash_deposit_id(String cash_deposit_id) {
        this.cash_deposit_id = cash_deposit_id;
    }

    public void setCash_type(String cash_type) {
        this.cash_type = cash_type;
    }

    public void setCompany_bank_name(String company_bank_name) {
        this.company_bank_name = company_bank_name;
    }

    public void setCompany_card_info(BankCardInfo company_card_info) {
        this.company_card_info = company_card_info;
    }

    public void setCompany_card_no(String company_card_no) {
        this.company_card_no = company_card_no;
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

    public void setValidate_code(String validate_code) {
        this.validate_code = validate_code;
    }
}
