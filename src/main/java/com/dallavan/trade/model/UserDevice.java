/*
 * Holds three Strings for a device entry, alias, phone_model and status, through getters and
 * setters that store any value, null included.
 */
package com.dallavan.trade.model;

public class UserDevice {
    private String alias;
    private String phone_model;
    private String status;

    public String getAlias() {
        return alias;
    }

    public String getPhone_model() {
        return phone_model;
    }

    public String getStatus() {
        return status;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
