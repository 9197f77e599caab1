/*
 * Holds four boolean flags, a trade_password_update_time int and two Gson JsonObject trees,
 * rate_data and has_bind_address. The contents of those two trees stay as raw JSON, and callers
 * read them by key.
 */
package com.dallavan.trade.model;

import com.google.gson.JsonObject;

public class WithdrawInfo {
    private boolean has_cash_deposit;
    private boolean has_junior_identity;
    private boolean has_trade_password;
    /**
     * senior_identity_status is a boolean here but a String of the same name in
     * PrimaryCertificationInfo, so values from the two classes cannot be swapped directly.
     */
    private boolean senior_identity_status;
    /**
     * Stored as an int, so the update time is limited to the int range. It reads 0 until set.
     */
    private int trade_password_update_time;
    /**
     * has_bind_address is a JsonObject despite its has_ prefix, so checking it means looking up
     * members rather than reading a flag. Both JsonObjects stay null until set.
     */
    private JsonObject has_bind_address;
    private JsonObject rate_data;


    public JsonObject getHas_bind_address() {
        return has_bind_address;
    }

    public JsonObject getRate_data() {
        return rate_data;
    }

    public int getTrade_password_update_time() {
        return trade_password_update_time;
    }

    public boolean isHas_cash_deposit() {
        return has_cash_deposit;
    }

    public boolean isHas_junior_identity() {
        return has_junior_identity;
    }

    public boolean isHas_trade_password() {
        return has_trade_password;
    }

    public boolean isSenior_identity_status() {
        return senior_identity_status;
    }

    public void setHas_bind_address(JsonObject has_bind_address) {
        this.has_bind_address = has_bind_address;
    }

    public void setHas_cash_deposit(boolean has_cash_deposit) {
        this.has_cash_deposit = has_cash_deposit;
    }

    public void setHas_junior_identity(boolean has_junior_identity) {
        this.has_junior_identity = has_junior_identity;
    }

    public void setHas_trade_password(boolean has_trade_password) {
        this.has_trade_password = has_trade_password;
    }

    public void setRate_data(JsonObject rate_data) {
        this.rate_data = rate_data;
    }

    public void setSenior_identity_status(boolean senior_identity_status) {
        this.senior_identity_status = senior_identity_status;
    }

    public void setTrade_password_update_time(int trade_password_update_time) {
        this.trade_password_update_time = trade_password_update_time;
    }

}
