/*
 * Holds one buy quote and one sell quote as string arrays, plus an int order flag.
 */
package com.dallavan.trade.model;

public class BuySellInfo {
    private int order;  // 0：跌转涨； 1：涨转跌
    private String[] buy;   //[0] 价格 [2] 数量
    private String[] sell;  //[0] 价格 [2] 数量

    public BuySellInfo() {
    }

    /**
     * The arrays are stored by reference, not copied, so later changes to the caller's arrays show
     * through the getters.
     */
    public BuySellInfo(int order, String[] buy, String[] sell) {
        this.order = order;
        this.buy = buy;
        this.sell = sell;
    }

    public String[] getBuy() {
        return buy;
    }

    public int getOrder() {
        return order;
    }

    public String[] getSell() {
        return sell;
    }

    public void setBuy(String[] buy) {
        this.buy = buy;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSell(String[] sell) {
        this.sell = sell;
    }
}
