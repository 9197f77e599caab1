/*
 * Request body for a market order, shaped like PutLimitOrderParam but without a price. type takes
 * text such as buy, and the constructor sets every field.
 */
package com.dallavan.trade.model.httpbody;

public class PutMarketOrderParam {


    /**
     * amount : 10
     * market : ETHBTC
     * trade_password : 22
     * type : buy
     */

    private String amount;
    private String market;
    private String trade_password;
    private String type;

    public PutMarketOrderParam(String amount, String market, String trade_password, String type) {
        this.amount = amount;
        this.market = market;
        this.trade_password = trade_password;
        this.type = type;
    }
}
