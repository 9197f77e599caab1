/*
 * Order parameters made of a market, a side code, an amount and a second decimal text. The
 * constructor fills all four, and plain accessors allow reading or changing each one afterwards.
 */
package com.dallavan.trade.model.httpbody;

public class LimitOrderParam {

    /**
     * market : ETHBTC
     * side : 1
     * amount : 10.00
     * pride : 100.00
     */

    private String market;
    /**
     * side is an int code, 1 in the sample; nothing here limits which values are accepted.
     */
    private int side;
    private String amount;
    /**
     * pride holds decimal text such as 100.00 and is kept as a string like amount, so no rounding
     * happens here.
     */
    private String pride;

    public LimitOrderParam(String market, int side, String amount, String pride) {
        this.market = market;
        this.side = side;
        this.amount = amount;
        this.pride = pride;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPride() {
        return pride;
    }

    public void setPride(String pride) {
        this.pride = pride;
    }
}
