/*
 * Carries a single coin address string with a getter and setter.
 */
package com.dallavan.trade.model;

public class CoinAddressRes {
    private String coin_address;

    public String getCoin_address() {
        return coin_address;
    }

    public void setCoin_address(String coin_address) {
        this.coin_address = coin_address;
    }
}
