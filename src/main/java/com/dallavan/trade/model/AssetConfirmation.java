/*
 * Stores the confirmation counts for one asset type as a Realm-persisted record, kept as plain
 * ints with getters and setters.
 */
package com.dallavan.trade.model;

import io.realm.RealmObject;

public class AssetConfirmation extends RealmObject {
    private String asset_type;
    /**
     * Both counts default to 0 when never set, because they are primitive ints.
     */
    private int can_withdraw_confirm;
    private int confirm;

    /**
     * Realm requires this public no-argument constructor.
     */
    public AssetConfirmation() {
    }

    public String getAsset_type() {
        return asset_type;
    }

    public int getCan_withdraw_confirm() {
        return can_withdraw_confirm;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setCan_withdraw_confirm(int can_withdraw_confirm) {
        this.can_withdraw_confirm = can_withdraw_confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }
}
