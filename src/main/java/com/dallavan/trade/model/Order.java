/*
 * Plain record of one order. It holds identifiers, creation and change times, market, user, type
 * and side codes, price and amount, fee values, and the dealt money, stock and fee. Nothing is
 * derived here, so any combined figure must be computed by the caller after parsing the String
 * values.
 */
package com.dallavan.trade.model;

public class Order {
    private int id;//ID
    /**
     * Both times are doubles and may carry a fraction; casting to long drops it, so 1.5 becomes 1.
     */
    private double ctime;//创建时间
    private double mtime;//修改时间
    private String market;//市场
    private int user;//用户ID
    /**
     * type and side are bare int codes with no constants or checks here, so any value is accepted
     * and both default to 0 when unset. Code that branches on them must handle an unknown value.
     */
    private int type;
    private int side;
    /**
     * Amount, price, fees and deal figures are Strings, so their decimal digits stay exactly as
     * given. Parsing them to double before arithmetic can round: 0.1 + 0.2 gives
     * 0.30000000000000004, while BigDecimal keeps the sum exact.
     */
    private String amount;//数量
    private String price;//价格
    private String taker_fee;//Taker费用
    private String maker_fee;//Maker费用
    private String source;//来源
    private String deal_money;//交易资金
    private String deal_stock;//交易份额
    private String deal_fee;//交易费用
    private String status;//状态

    public String getAmount() {
        return amount;
    }

    public double getCtime() {
        return ctime;
    }

    public String getDeal_fee() {
        return deal_fee;
    }

    public String getDeal_money() {
        return deal_money;
    }

    public String getDeal_stock() {
        return deal_stock;
    }

    public int getId() {
        return id;
    }

    public String getMaker_fee() {
        return maker_fee;
    }

    public String getMarket() {
        return market;
    }

    public double getMtime() {
        return mtime;
    }

    public String getPrice() {
        return price;
    }

    public int getSide() {
        return side;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getTaker_fee() {
        return taker_fee;
    }

    public int getType() {
        return type;
    }

    public int getUser() {
        return user;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCtime(double ctime) {
        this.ctime = ctime;
    }

    public void setDeal_fee(String deal_fee) {
        this.deal_fee = deal_fee;
    }

    public void setDeal_money(String deal_money) {
        this.deal_money = deal_money;
    }

    public void setDeal_stock(String deal_stock) {
        this.deal_stock = deal_stock;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaker_fee(String maker_fee) {
        this.maker_fee = maker_fee;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setMtime(double mtime) {
        this.mtime = mtime;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaker_fee(String taker_fee) {
        this.taker_fee = taker_fee;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(int user) {
        this.user = user;
    }

    /**
     * Numeric fields print bare and String fields in single quotes, so a null String shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Order{" +
                "id=" + id +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", market='" + market + '\'' +
                ", user=" + user +
                ", type=" + type +
                ", side=" + side +
                ", amount='" + amount + '\'' +
                ", price='" + price + '\'' +
                ", taker_fee='" + taker_fee + '\'' +
                ", maker_fee='" + maker_fee + '\'' +
                ", source='" + source + '\'' +
                ", deal_money='" + deal_money + '\'' +
                ", deal_stock='" + deal_stock + '\'' +
                ", deal_fee='" + deal_fee + '\'' +
                '}';
    }
}
