// Stands in for the exchange's servers (a server this machine can't have): the account's assets.
// GET /exchange/v1/account/asset/setting (the coins listed, what each allows, their confirmations and
// the change-log operations), GET /exchange/v1/account/asset/cny (balances and their value in CNY),
// GET /exchange/v1/account/balance/history (the change log, filtered and paged) and
// GET /exchange/v1/account/user/rate (withdraw info: per-coin rates and limits). Each answers code
// 401 without a known token.
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class AssetRoutes {

    /** Change-log operations: code (also the English label) → Chinese label. */
    public static final Map<String, String> OPERATIONS = new LinkedHashMap<>();

    static {
        OPERATIONS.put("deposit", "充值");
        OPERATIONS.put("withdraw", "提现");
        OPERATIONS.put("withdraw_cancel", "撤销提现");
        OPERATIONS.put("fee", "手续费");
    }

    /** A listed coin; CNY is the one cash coin (moved through bank cards). */
    public static final class Coin {
        public final String code;
        public final String chinese;
        public final String symbol;
        public final boolean cash;
        public boolean canDeposit = true;
        public boolean canWithdraw = true;
        /** Confirmations before a deposit is credited, and before it may be withdrawn. */
        public int confirm;
        public int canWithdrawConfirm;
        public BigDecimal withdrawFeeRate;
        public BigDecimal withdrawLeastFee;
        public BigDecimal withdrawLeastAmount;
        public BigDecimal withdrawLargeAmount;
        public BigDecimal dailyWithdrawLimit;
        public BigDecimal txFeeRate;

        Coin(String code, String chinese, String symbol, boolean cash, int confirm, int canWithdrawConfirm,
             String feeRate, String leastFee, String leastAmount, String largeAmount, String dailyLimit, String txFeeRate) {
            this.code = code;
            this.chinese = chinese;
            this.symbol = symbol;
            this.cash = cash;
            this.confirm = confirm;
            this.canWithdrawConfirm = canWithdrawConfirm;
            this.withdrawFeeRate = new BigDecimal(feeRate);
            this.withdrawLeastFee = new BigDecimal(leastFee);
            this.withdrawLeastAmount = new BigDecimal(leastAmount);
            this.withdrawLargeAmount = new BigDecimal(largeAmount);
            this.dailyWithdrawLimit = new BigDecimal(dailyLimit);
            this.txFeeRate = new BigDecimal(txFeeRate);
        }

        int places() {
            return cash ? 2 : 8;
        }
    }

    private final ExchangeServer server;
    private final List<Coin> coins = new ArrayList<>();

    AssetRoutes(ExchangeServer server) {
        this.server = server;
        coins.add(new Coin("CNY", "人民币", "¥", true, 0, 0, "0.002", "2", "100", "50000", "500000", "0"));
        coins.add(new Coin("BTC", "比特币", "฿", false, 1, 6, "0.001", "0.0005", "0.01", "10", "100", "0.0005"));
        coins.add(new Coin("ETH", "以太坊", "Ξ", false, 12, 30, "0.001", "0.005", "0.1", "200", "2000", "0.01"));
        coins.add(new Coin("LTC", "莱特币", "Ł", false, 3, 6, "0.001", "0.01", "0.1", "500", "5000", "0.001"));
        server.route("GET", "/exchange/v1/account/asset/setting", ExchangeServer.signedIn((r, user) -> setting()));
        server.route("GET", "/exchange/v1/account/asset/cny", ExchangeServer.signedIn((r, user) -> assets(user)));
        server.route("GET", "/exchange/v1/account/balance/history", ExchangeServer.signedIn(this::history));
        server.route("GET", "/exchange/v1/account/user/rate", ExchangeServer.signedIn((r, user) -> rates(user)));
    }

    /** The listed coin of that code, or null. */
    public synchronized Coin coin(String code) {
        for (Coin coin : coins) {
            if (coin.code.equals(code)) {
                return coin;
            }
        }
        return null;
    }

    /** The app's CoinType: coin lists by what they allow (cash = CNY, coin = the rest), operations, confirmations. */
    private synchronized MockResponse setting() {
        JsonArray assetType = new JsonArray();
        JsonArray cashDeposit = new JsonArray();
        JsonArray cashWithdraw = new JsonArray();
        JsonArray coinDeposit = new JsonArray();
        JsonArray coinWithdraw = new JsonArray();
        JsonArray deposit = new JsonArray();
        JsonArray withdraw = new JsonArray();
        JsonObject confirmations = new JsonObject();
        for (Coin coin : coins) {
            JsonArray type = new JsonArray();
            type.add(coin.code);
            type.add(coin.chinese);
            type.add(coin.symbol);
            assetType.add(type);
            if (coin.canDeposit) {
                (coin.cash ? cashDeposit : coinDeposit).add(coin.code);
                deposit.add(coin.code);
            }
            if (coin.canWithdraw) {
                (coin.cash ? cashWithdraw : coinWithdraw).add(coin.code);
                withdraw.add(coin.code);
            }
            if (!coin.cash) {
                JsonObject counts = new JsonObject();
                counts.addProperty("confirm", coin.confirm);
                counts.addProperty("can_withdraw_confirm", coin.canWithdrawConfirm);
                confirmations.add(coin.code, counts);
            }
        }
        JsonArray operations = new JsonArray();
        for (Map.Entry<String, String> op : OPERATIONS.entrySet()) {
            JsonArray pair = new JsonArray();
            pair.add(op.getKey());
            pair.add(op.getValue());
            operations.add(pair);
        }
        JsonObject s = new JsonObject();
        s.add("asset_operation", operations);
        s.add("asset_type", assetType);
        s.add("cash_deposit_asset_type", cashDeposit);
        s.add("cash_withdraw_asset_type", cashWithdraw);
        s.add("coin_deposit_asset_type", coinDeposit);
        s.add("coin_withdraw_asset_type", coinWithdraw);
        s.add("confirmations", confirmations);
        s.add("deposit_asset_type", deposit);
        s.add("withdraw_asset_type", withdraw);
        return ExchangeServer.ok(s);
    }

    /** The app's AssetsResponse: one row per listed coin, valued at its CNY market's last price (0 without one). */
    private synchronized MockResponse assets(User user) {
        Wallet wallet = server.wallet(user);
        BigDecimal total = BigDecimal.ZERO;
        JsonArray rows = new JsonArray();
        for (int i = 0; i < coins.size(); i++) {
            Coin coin = coins.get(i);
            Wallet.Balance balance = wallet.balance(coin.code);
            BigDecimal price = server.cnyPrice(coin.code);
            BigDecimal value = price == null ? BigDecimal.ZERO
                    : balance.available.add(balance.frozen).multiply(price).setScale(8, RoundingMode.DOWN);
            total = total.add(value);
            JsonObject row = new JsonObject();
            row.addProperty("asset", coin.code);
            row.addProperty("available", plain(balance.available));
            row.addProperty("freeze", plain(balance.frozen));
            row.addProperty("market_value", plain(value));
            row.addProperty("sort", String.valueOf(i + 1));
            row.addProperty("symbol", coin.symbol);
            rows.add(row);
        }
        JsonObject body = new JsonObject();
        body.addProperty("total_market_value", plain(total));
        body.add("assets", rows);
        return ExchangeServer.ok(body);
    }

    /**
     * The app's AssetChangeRes, newest first. Query: asset and business (absent or empty: all), start_time and
     * end_time (epoch seconds, 0: open), limit and page (from 1).
     */
    private synchronized MockResponse history(ExchangeRequest r, User user) {
        String asset = r.query("asset");
        String business = r.query("business");
        long start = number(r.query("start_time"), 0);
        long end = number(r.query("end_time"), 0);
        int limit = (int) number(r.query("limit"), 50);
        int page = (int) number(r.query("page"), 1);
        if (limit < 1 || page < 1) {
            return ExchangeServer.fail(1, "limit and page start at 1");
        }
        List<Wallet.Entry> found = new ArrayList<>();
        for (Wallet.Entry e : server.wallet(user).log()) {
            if ((empty(asset) || asset.equals(e.asset)) && (empty(business) || business.equals(e.business))
                    && (start == 0 || e.time >= start) && (end == 0 || e.time <= end)) {
                found.add(e);
            }
        }
        Collections.reverse(found);
        boolean english = r.header("Accept-Language") != null && r.header("Accept-Language").startsWith("en");
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            data.add(entry(found.get(i), english));
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", data.size());
        body.addProperty("curr_page", page);
        body.add("data", data);
        body.addProperty("has_next", page * limit < found.size());
        body.addProperty("total", found.size());
        body.addProperty("total_page", (found.size() + limit - 1) / limit);
        return ExchangeServer.ok(body);
    }

    private JsonObject entry(Wallet.Entry e, boolean english) {
        Coin coin = coin(e.asset);
        int places = coin == null ? 8 : coin.places();
        String label = OPERATIONS.get(e.business);
        JsonObject json = new JsonObject();
        json.addProperty("asset", e.asset);
        json.addProperty("balance", plain(e.balance));
        json.addProperty("balance_display", e.balance.setScale(places, RoundingMode.DOWN).toPlainString());
        json.addProperty("business", e.business);
        json.addProperty("business_display", english || label == null ? e.business : label);
        json.addProperty("change", plain(e.change));
        json.addProperty("change_display", (e.change.signum() > 0 ? "+" : "")
                + e.change.setScale(places, RoundingMode.DOWN).toPlainString());
        json.addProperty("remark", "");
        json.addProperty("time", e.time);
        return json;
    }

    /**
     * The app's WithdrawInfo: has_cash_deposit (the user has deposited CNY), the verification state, and
     * rate_data, per listed coin, in the app's CoinInfo shape.
     */
    private synchronized MockResponse rates(User user) {
        Wallet wallet = server.wallet(user);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long today = midnight.getTimeInMillis() / 1000;
        boolean cashDeposit = false;
        Map<String, BigDecimal> withdrawnToday = new LinkedHashMap<>();
        for (Wallet.Entry e : wallet.log()) {
            cashDeposit |= "CNY".equals(e.asset) && "deposit".equals(e.business);
            if ("withdraw".equals(e.business) && e.time >= today) {
                withdrawnToday.put(e.asset, withdrawnToday.getOrDefault(e.asset, BigDecimal.ZERO).add(e.change.abs()));
            }
        }
        JsonObject rateData = new JsonObject();
        for (Coin coin : coins) {
            Wallet.Balance balance = wallet.balance(coin.code);
            BigDecimal withdrawn = withdrawnToday.getOrDefault(coin.code, BigDecimal.ZERO);
            BigDecimal canWithdraw = balance.available.min(coin.dailyWithdrawLimit.subtract(withdrawn)).max(BigDecimal.ZERO);
            JsonObject info = new JsonObject();
            info.addProperty("available", plain(balance.available));
            info.addProperty("can_withdraw_amount", plain(canWithdraw));
            info.addProperty("confirming_deposit_amount", plain(balance.confirming));
            info.addProperty("daily_withdraw_limit", plain(coin.dailyWithdrawLimit));
            info.addProperty("freeze", plain(balance.frozen));
            info.addProperty("today_withdraw_amount", plain(withdrawn));
            info.addProperty("tx_fee_rate", plain(coin.txFeeRate));
            info.addProperty("withdraw_fee_rate", plain(coin.withdrawFeeRate));
            info.addProperty("withdraw_large_amount", plain(coin.withdrawLargeAmount));
            info.addProperty("withdraw_least_amount", plain(coin.withdrawLeastAmount));
            info.addProperty("withdraw_least_fee", plain(coin.withdrawLeastFee));
            rateData.add(coin.code, info);
        }
        JsonObject body = new JsonObject();
        body.addProperty("has_cash_deposit", cashDeposit);
        body.addProperty("has_junior_identity", user.idName != null);
        body.addProperty("has_trade_password", user.tradePassword != null);
        body.addProperty("senior_identity_status", user.senior);
        body.add("rate_data", rateData);
        return ExchangeServer.ok(body);
    }

    private static String plain(BigDecimal amount) {
        return amount.setScale(8, RoundingMode.DOWN).toPlainString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long number(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
