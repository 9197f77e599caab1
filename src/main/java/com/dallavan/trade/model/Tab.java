/*
 * Realm model storing an asset_type string and an int position. Realm creates instances through
 * the implicit no-argument constructor, and position reads 0 until set.
 */
package com.dallavan.trade.model;

import io.realm.RealmObject;

public class Tab extends RealmObject {

    private String asset_type;
    private int position;

    public String getAsset_type() {
        return asset_type;
    }

    public int getPosition() {
        return position;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
