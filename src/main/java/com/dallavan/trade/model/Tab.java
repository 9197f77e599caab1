package com.dallavan.trade.model;

import io.realm.ac;
import io.realm.al;
import io.realm.internal.m;

public class Tab extends ac implements al {

    private String asset_type;
    private int position;

    public Tab() {
        // Realm proxy objects need their internal state initialised on creation
        if (this instanceof m) {
            ((m) this).a();
        }
    }

    /**
     * Reads through realmGet$asset_type rather than the field, so a subclass overriding that
     * accessor is what callers see.
     */
    public String getAsset_type() {
        return realmGet$asset_type();
    }

    public int getPosition() {
        return realmGet$position();
    }

    @Override
    public String realmGet$asset_type() {
        return asset_type;
    }

    @Override
    public int realmGet$position() {
        return position;
    }

    public void realmSet$asset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    @Override
    public void realmSet$position(int position) {
        this.position = position;
    }

    /**
     * Writes through realmSet$asset_type for the same reason. Assigning the field directly would
     * bypass such an override.
     */
    public void setAsset_type(String asset_type) {
        realmSet$asset_type(asset_type);
    }

    public void setPosition(int position) {
        realmSet$position(position);
    }
}
