/*
 * Holds the bank account details for a charge: bank name, branch, card number and holder name, as
 * plain strings.
 */
package com.dallavan.trade.model;

public class ChargeBankCardInfo {
    private String bank_name;
    private String card_branch; //支行信息
    /**
     * The card number is a string, so leading zeros and long runs of digits are kept exactly, and
     * nothing here masks it.
     */
    private String card_no; //银行卡号
    private String id_name; //持卡人姓名

    public String getBank_name() {
        return bank_name;
    }

    public String getCard_branch() {
        return card_branch;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getId_name() {
        return id_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCard_branch(String card_branch) {
        this.card_branch = card_branch;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }
}
