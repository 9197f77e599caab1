/*
 * Describes one entry in an asset change history: the currency, the balance after the change, the
 * business type, the amount changed, a remark and a time. Each raw value is paired with a separate
 * display string.
 */
package com.dallavan.trade.model;

public class AssetChangeLog {
    private String asset;
    /**
     * Raw values and their _display counterparts are set separately and nothing keeps them in
     * step, so setting balance leaves balance_display unchanged.
     */
    private String balance; // 操作后余额
    private String balance_display;
    private String business; // 业务类型
    private String business_display;
    private String change; // 发生额
    private String change_display;
    private String remark; // 备注
    /**
     * time is a double, so a fractional timestamp survives. toString prints a large value such as
     * 1500000000.0 as time='1.5E9', because Java writes doubles of that size in scientific
     * notation.
     */
    private double time; // 时间

    public String getAsset() {
        return asset;
    }

    public String getBalance() {
        return balance;
    }

    public String getBalance_display() {
        return balance_display;
    }

    public String getBusiness() {
        return business;
    }

    public String getBusiness_display() {
        return business_display;
    }

    public String getChange() {
        return change;
    }

    public String getChange_display() {
        return change_display;
    }

    public String getRemark() {
        return remark;
    }

    public double getTime() {
        return time;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBalance_display(String balance_display) {
        this.balance_display = balance_display;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setBusiness_display(String business_display) {
        this.business_display = business_display;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setChange_display(String change_display) {
        this.change_display = change_display;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTime(double time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Only the raw fields appear here; the three _display strings are not printed.
        return "AssetChangeLog{" +
                "asset='" + asset + '\'' +
                ", balance='" + balance + '\'' +
                ", business='" + business + '\'' +
                ", change='" + change + '\'' +
                ", remark='" + remark + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
