/*
 * Stores one currency entry as a Realm-persisted record, pairing an asset type code with a Chinese
 * name and a symbol, all plain strings.
 */
package com.dallavan.trade.model;

import io.realm.RealmObject;

/**
 * 币种
 */
public class AssetType extends RealmObject {
    private String asset_type;
    private String chinese;
    private String symbol;

    /**
     * This empty public constructor lets Realm create instances when it reads stored rows.
     */
    public AssetType() {

    }

    public String getAsset_type() {
        return asset_type;
    }

    public String getChinese() {
        return chinese;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
