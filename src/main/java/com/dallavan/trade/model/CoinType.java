/*
 * Holds lists of asset type names grouped by purpose, plus a Gson JsonObject of confirmations. The
 * groups are deposit and withdrawal, each in cash and coin variants. It only stores and returns
 * what it is given, with no lookup or validation. A caller deciding, for instance, whether a type
 * may be withdrawn must search the matching list itself.
 */
package com.dallavan.trade.model;

import com.google.gson.JsonObject;

import java.util.List;

public class CoinType {
    /**
     * These two fields are lists of lists, and each inner list's layout is not defined here.
     * Readers must check the inner size before indexing, since an empty or short inner list throws
     * IndexOutOfBoundsException.
     */
    private List<List<String>> asset_operation;
    private List<List<String>> asset_type;
    private List<String> cash_deposit_asset_type;
    private List<String> cash_withdraw_asset_type;
    private List<String> coin_deposit_asset_type;
    private List<String> coin_withdraw_asset_type;
    /**
     * Kept as a raw JsonObject rather than a typed map, so its keys and value types are whatever
     * the source JSON held. Reading it needs has() checks and the matching getAs call for each
     * value.
     */
    private JsonObject confirmations;
    private List<String> deposit_asset_type;
    private List<String> withdraw_asset_type;

    /**
     * Getters hand back the stored list itself, so a caller's changes to it are seen by every
     * other holder of this object. An unset list comes back as null, not empty.
     */
    public List<List<String>> getAsset_operation() {
        return asset_operation;
    }

    public List<List<String>> getAsset_type() {
        return asset_type;
    }

    public List<String> getCash_deposit_asset_type() {
        return cash_deposit_asset_type;
    }

    public List<String> getCash_withdraw_asset_type() {
        return cash_withdraw_asset_type;
    }

    public List<String> getCoin_deposit_asset_type() {
        return coin_deposit_asset_type;
    }

    public List<String> getCoin_withdraw_asset_type() {
        return coin_withdraw_asset_type;
    }

    public JsonObject getConfirmations() {
        return confirmations;
    }

    public List<String> getDeposit_asset_type() {
        return deposit_asset_type;
    }

    public List<String> getWithdraw_asset_type() {
        return withdraw_asset_type;
    }

    public void setAsset_operation(List<List<String>> asset_operation) {
        this.asset_operation = asset_operation;
    }

    public void setAsset_type(List<List<String>> asset_type) {
        this.asset_type = asset_type;
    }

    public void setCash_deposit_asset_type(List<String> cash_deposit_asset_type) {
        this.cash_deposit_asset_type = cash_deposit_asset_type;
    }

    public void setCash_withdraw_asset_type(List<String> cash_withdraw_asset_type) {
        this.cash_withdraw_asset_type = cash_withdraw_asset_type;
    }

    public void setCoin_deposit_asset_type(List<String> coin_deposit_asset_type) {
        this.coin_deposit_asset_type = coin_deposit_asset_type;
    }

    public void setCoin_withdraw_asset_type(List<String> coin_withdraw_asset_type) {
        this.coin_withdraw_asset_type = coin_withdraw_asset_type;
    }

    public void setConfirmations(JsonObject confirmations) {
        this.confirmations = confirmations;
    }

    public void setDeposit_asset_type(List<String> deposit_asset_type) {
        this.deposit_asset_type = deposit_asset_type;
    }

    public void setWithdraw_asset_type(List<String> withdraw_asset_type) {
        this.withdraw_asset_type = withdraw_asset_type;
    }
}
