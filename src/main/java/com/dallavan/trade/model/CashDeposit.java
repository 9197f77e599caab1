/*
 * Carries only the id of a cash deposit, as a string with a getter and setter.
 */
package com.dallavan.trade.model;

/**
 * 人民币充值
 */
public class CashDeposit {
    private String cash_deposit_id;

    public String getCash_deposit_id() {
        return cash_deposit_id;
    }

    public void setCash_deposit_id(String cash_deposit_id) {
        this.cash_deposit_id = cash_deposit_id;
    }
}
