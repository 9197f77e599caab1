/*
 * Holds one fill of an order: amount, price, dealt money, fee and creation time. Values are kept
 * as given, with no check that amount times price matches deal_money.
 */
package com.dallavan.trade.model;

public class OrderDealDetail {
    private String amount;
    /**
     * create_time is a long here, unlike the double used in Order and OrderDetail, so no fraction
     * is kept.
     */
    private long create_time;
    private String deal_money;
    private String fee;
    private String price;

    public String getAmount() {
        return amount;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getDeal_money() {
        return deal_money;
    }

    public String getFee() {
        return fee;
    }

    public String getPrice() {
        return price;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDeal_money(String deal_money) {
        this.deal_money = deal_money;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
