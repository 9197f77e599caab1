/*
 * Request body for a limit order: amount, market, price, trade password and a type such as sell,
 * all strings set once by the constructor with no accessors.
 */
package com.dallavan.trade.model.httpbody;

public class PutLimitOrderParam {

    /**
     * amount : 1
     * market : ETHBTC
     * price : 1
     * trade_password : 1
     * type : sell
     */

    private String amount;
    private String market;
    private String price;
    private String trade_password;
    private String type;

    public PutLimitOrderParam(String amount, String market, String price, String trade_password, String type) {
        this.amount = amount;
        this.market = market;
        this.price = price;
        this.trade_password = trade_password;
        this.type = type;
    }
}
