/*
 * Holds two Asset values, one in the BTC field and one in the CNY field, each read and written
 * through plain accessors; toString prints both, and a null one prints as "null".
 */
package com.dallavan.trade.model.websocket;

import com.dallavan.trade.model.Asset;

public class AssetsResult {

    private Asset BTC;
    private Asset CNY;

    public Asset getBTC() {
        return BTC;
    }

    public Asset getCNY() {
        return CNY;
    }

    public void setBTC(Asset BTC) {
        this.BTC = BTC;
    }

    public void setCNY(Asset CNY) {
        this.CNY = CNY;
    }

    @Override
    public String toString() {
        return "AssetsResult{" +
                "BTC=" + BTC +
                ", CNY=" + CNY +
                '}';
    }
}
