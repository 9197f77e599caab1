/*
 * Response holding a total value as text and a list of Asset items, each with a plain getter and
 * setter.
 */
package com.dallavan.trade.model.httpbody;

import com.dallavan.trade.model.Asset;

import java.util.List;

public class AssetsResponse {
    /**
     * total_market_value : 0.00000000
     * assets : []
     */

    private String total_market_value;
    /**
     * Stays null until set; the sample shows an empty list.
     */
    private List<Asset> assets;

    public String getTotal_market_value() {
        return total_market_value;
    }

    public void setTotal_market_value(String total_market_value) {
        this.total_market_value = total_market_value;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
}
