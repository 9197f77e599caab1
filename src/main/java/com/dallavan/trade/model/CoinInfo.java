/*
 * Plain data holder for one asset's balance and withdrawal settings. It has eleven String fields,
 * each with a getter and setter and no logic, plus a toString that prints them all. Nothing is
 * computed or checked here. Any limit test, such as comparing an amount with the daily limit or
 * the minimum, must be worked out by the code that reads these values.
 */
package com.dallavan.trade.model;

/**
 * Every quantity, rate and fee is kept as a String, so the decimal text stays exactly as supplied.
 * Callers must parse it, for example with BigDecimal, before comparing or adding, and must expect
 * null for any field never set.
 */
public class CoinInfo {
    private String available;//可用数量
    private String can_withdraw_amount;//可提数量
    private String confirming_deposit_amount;//确认中的充值数量
    private String daily_withdraw_limit;//日提限额
    private String freeze;//冻结数量
    private String today_withdraw_amount;//日提数量
    /**
     * Rates and minimum amounts sit side by side with nothing linking them. No setter checks that,
     * say, withdraw_least_amount stays at or below daily_withdraw_limit.
     */
    private String tx_fee_rate;//矿工费配置比例
    private String withdraw_fee_rate;//提现手续费配置
    private String withdraw_large_amount;//大额提现数量
    private String withdraw_least_amount;//最小提现数量
    private String withdraw_least_fee;//提现最小手续费

    public String getAvailable() {
        return available;
    }

    public String getCan_withdraw_amount() {
        return can_withdraw_amount;
    }

    public String getConfirming_deposit_amount() {
        return confirming_deposit_amount;
    }

    public String getDaily_withdraw_limit() {
        return daily_withdraw_limit;
    }

    public String getFreeze() {
        return freeze;
    }

    public String getToday_withdraw_amount() {
        return today_withdraw_amount;
    }

    public String getTx_fee_rate() {
        return tx_fee_rate;
    }

    public String getWithdraw_fee_rate() {
        return withdraw_fee_rate;
    }

    public String getWithdraw_large_amount() {
        return withdraw_large_amount;
    }

    public String getWithdraw_least_amount() {
        return withdraw_least_amount;
    }

    public String getWithdraw_least_fee() {
        return withdraw_least_fee;
    }

    /**
     * Setters store the argument as is, with no trimming, parsing or null check. An empty or
     * malformed string is accepted and only fails later, where it is parsed.
     */
    public void setAvailable(String available) {
        this.available = available;
    }

    public void setCan_withdraw_amount(String can_withdraw_amount) {
        this.can_withdraw_amount = can_withdraw_amount;
    }

    public void setConfirming_deposit_amount(String confirming_deposit_amount) {
        this.confirming_deposit_amount = confirming_deposit_amount;
    }

    public void setDaily_withdraw_limit(String daily_withdraw_limit) {
        this.daily_withdraw_limit = daily_withdraw_limit;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public void setToday_withdraw_amount(String today_withdraw_amount) {
        this.today_withdraw_amount = today_withdraw_amount;
    }

    public void setTx_fee_rate(String tx_fee_rate) {
        this.tx_fee_rate = tx_fee_rate;
    }

    public void setWithdraw_fee_rate(String withdraw_fee_rate) {
        this.withdraw_fee_rate = withdraw_fee_rate;
    }

    public void setWithdraw_large_amount(String withdraw_large_amount) {
        this.withdraw_large_amount = withdraw_large_amount;
    }

    public void setWithdraw_least_amount(String withdraw_least_amount) {
        this.withdraw_least_amount = withdraw_least_amount;
    }

    public void setWithdraw_least_fee(String withdraw_least_fee) {
        this.withdraw_least_fee = withdraw_least_fee;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, each in single quotes, so a null shows as 'null' and
        // an empty string as ''. The two cases can therefore be told apart in logs.
        return "CoinInfo{" +
                "available='" + available + '\'' +
                ", can_withdraw_amount='" + can_withdraw_amount + '\'' +
                ", confirming_deposit_amount='" + confirming_deposit_amount + '\'' +
                ", daily_withdraw_limit='" + daily_withdraw_limit + '\'' +
                ", freeze='" + freeze + '\'' +
                ", today_withdraw_amount='" + today_withdraw_amount + '\'' +
                ", tx_fee_rate='" + tx_fee_rate + '\'' +
                ", withdraw_fee_rate='" + withdraw_fee_rate + '\'' +
                ", withdraw_large_amount='" + withdraw_large_amount + '\'' +
                ", withdraw_least_amount='" + withdraw_least_amount + '\'' +
                ", withdraw_least_fee='" + withdraw_least_fee + '\'' +
                '}';
    }
}
