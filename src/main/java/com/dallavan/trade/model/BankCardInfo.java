/*
 * Holds the details of a bank card: bank name, branch, card type, province and city, as plain
 * strings with getters and setters. It is nested in the cash deposit and withdrawal records.
 */
package com.dallavan.trade.model;

public class BankCardInfo {
    private String bank_name;
    private String card_branch;
    private String card_type;  // 借记卡 储蓄卡等
    /**
     * City and province are free-form strings here; nothing links them to the code and parent_code
     * values of City.
     */
    private String city;
    private String province;

    public String getBank_name() {
        return bank_name;
    }

    public String getCard_branch() {
        return card_branch;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCard_branch(String card_branch) {
        this.card_branch = card_branch;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
