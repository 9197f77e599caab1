/*
 * Wraps one piece of price text in a public field, which the only constructor sets.
 */
package com.dallavan.trade.model;

public class OtherTradePrice {
    public String text;

    public OtherTradePrice(String text) {
        this.text = text;
    }
}
