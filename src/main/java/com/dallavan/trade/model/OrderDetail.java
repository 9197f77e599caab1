/*
 * Plain record of one order for a detail view. It holds the amount, average price, dealt amount,
 * money and fee, market, id, order type, price, status and type. Every field but create_time is a
 * String, including order_id and type, so comparisons must use equals rather than ==.
 */
package com.dallavan.trade.model;

public class OrderDetail {
    private String amount;
    /**
     * avg_price is stored on its own. Nothing here recomputes it from deal_money and deal_amount,
     * so it stays as supplied.
     */
    private String avg_price;
    /**
     * This is a double, unlike OrderDealDetail's long create_time, so formatting code must handle
     * the two types separately.
     */
    private double create_time;
    private String deal_amount;
    private String deal_fee;
    private String deal_money;
    private String market;
    /**
     * order_id is a String while Order uses an int id, so matching the two needs a conversion.
     * Integer.parseInt, for one, throws NumberFormatException on non-numeric text.
     */
    private String order_id;
    private String order_type;
    private String price;
    private String status;
    private String type;

    public String getAmount() {
        return amount;
    }

    public String getAvg_price() {
        return avg_price;
    }

    public double getCreate_time() {
        return create_time;
    }

    public String getDeal_amount() {
        return deal_amount;
    }

    public String getDeal_fee() {
        return deal_fee;
    }

    public String getDeal_money() {
        return deal_money;
    }

    public String getMarket() {
        return market;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAvg_price(String avg_price) {
        this.avg_price = avg_price;
    }

    public void setCreate_time(double create_time) {
        this.create_time = create_time;
    }

    public void setDeal_amount(String deal_amount) {
        this.deal_amount = deal_amount;
    }

    public void setDeal_fee(String deal_fee) {
        this.deal_fee = deal_fee;
    }

    public void setDeal_money(String deal_money) {
        this.deal_money = deal_money;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
