/*
 * Request body naming one order in one market, such as order 3 in ETHBTC. The constructor sets
 * both fields, and plain accessors let callers read or change them afterwards.
 */
package com.dallavan.trade.model.httpbody;

public class DeleteOrderBody {

    /**
     * market : ETHBTC
     * order_id : 3
     */

    private String market;
    private String order_id;

    public DeleteOrderBody(String market, String order_id) {
        this.market = market;
        this.order_id = order_id;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
