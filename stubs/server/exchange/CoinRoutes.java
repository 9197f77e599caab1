// Stands in for the exchange's servers (a server this machine can't have): coin deposits and
// withdrawals. A deposit address per user and coin; deposits that arrive at it (a test makes them
// arrive) and gain block confirmations; withdrawals checked against the trade password, the
// two-factor code, the coin's fee and limits (AssetRoutes' listed coins) and the balance, which
// they freeze until cancelled or sent (a test sends them and the chain confirms them); the saved
// withdraw addresses (default, remark); the history pages of both, whose rows link to their
// transaction's page on the web-page host. Money moves through the Wallet, with its change log.
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class CoinRoutes {

    public static final class Deposit {
        public final String id;
        public final String userId;
        public final String coin;
        public final String address;
        public final BigDecimal amount;
        public final String txId;
        public final double createTime;
        public int confirmations;
        private final User owner;

        Deposit(String id, User owner, String coin, String address, BigDecimal amount, String txId, double createTime) {
            this.id = id;
            this.owner = owner;
            this.userId = owner.id;
            this.coin = coin;
            this.address = address;
            this.amount = amount;
            this.txId = txId;
            this.createTime = createTime;
        }
    }

    public static final class Withdrawal {
        public final String id;
        public final String userId;
        public final String coin;
        public final String address;
        /** What arrives at the address. */
        public final BigDecimal actualAmount;
        public final BigDecimal fee;
        public final BigDecimal txFee;
        public final double createTime;
        /** "created", "audit" (large amounts), "cancel", then once sent "confirming" and "confirmed". */
        public String status;
        /** Set when the withdrawal is sent. */
        public String txId;
        public int confirmations;
        private final User owner;

        Withdrawal(String id, User owner, String coin, String address, BigDecimal actualAmount, BigDecimal fee,
                   BigDecimal txFee, double createTime, String status) {
            this.id = id;
            this.owner = owner;
            this.userId = owner.id;
            this.coin = coin;
            this.address = address;
            this.actualAmount = actualAmount;
            this.fee = fee;
            this.txFee = txFee;
            this.createTime = createTime;
            this.status = status;
        }

        /** What leaves the balance: the amount, the fee and the network fee. */
        public BigDecimal total() {
            return actualAmount.add(fee).add(txFee);
        }
    }

    public static final class Address {
        public final String id;
        public final String userId;
        public final String coin;
        public final String address;
        public String remark;
        public boolean isDefault;

        Address(String id, String userId, String coin, String address, String remark) {
            this.id = id;
            this.userId = userId;
            this.coin = coin;
            this.address = address;
            this.remark = remark;
        }
    }

    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    private final ExchangeServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> depositAddresses = new HashMap<>();
    private final List<Deposit> deposits = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Address> addresses = new ArrayList<>();

    CoinRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/exchange/v1/bank/deposit/address/{coin_type}", ExchangeServer.signedIn(this::depositAddress));
        server.route("GET", "/exchange/v1/account/coin/deposit", ExchangeServer.signedIn(this::depositHistory));
        server.route("GET", "/exchange/v1/account/coin/withdraw", ExchangeServer.signedIn(this::withdrawHistory));
        server.route("POST", "/exchange/v1/account/coin/withdraw", ExchangeServer.signedIn(this::withdraw));
        server.route("DELETE", "/exchange/v1/account/coin/withdraw/{coin_withdraw_id}", ExchangeServer.signedIn(this::cancel));
        server.route("GET", "/exchange/v1/bank/withdraw/address", ExchangeServer.signedIn(this::addressList));
        server.route("POST", "/exchange/v1/bank/withdraw/address", ExchangeServer.signedIn(this::addAddress));
        server.route("PUT", "/exchange/v1/bank/withdraw/address/{withdraw_address_id}", ExchangeServer.signedIn(this::editAddress));
        server.route("DELETE", "/exchange/v1/bank/withdraw/address/{withdraw_address_id}", ExchangeServer.signedIn(this::deleteAddress));
        server.route("POST", "/exchange/v1/bank/coin/withdraw/address/{coin_withdraw_id}", ExchangeServer.signedIn(this::quickAddAddress));
    }

    // ---- for tests and other groups (all under the server's lock) --------------------------

    /** The user's deposit address for a coin, made on first use. */
    public String depositAddress(User user, String coin) {
        synchronized (server) {
            return depositAddresses.computeIfAbsent(user.id + "/" + coin, k -> newAddress());
        }
    }

    /** A deposit arrives at the user's address with no confirmation yet: it is "confirming" on the balance. */
    public Deposit deposit(User user, String coin, String amount) {
        synchronized (server) {
            Deposit d = new Deposit(server.nextId(), user, coin, depositAddress(user, coin), new BigDecimal(amount),
                    randomHex(32), now());
            deposits.add(d);
            Wallet.Balance balance = server.wallet(user).balance(coin);
            balance.confirming = balance.confirming.add(d.amount);
            return d;
        }
    }

    /** The chain has confirmed a deposit this many times; at the coin's confirm count it is credited. */
    public void confirm(Deposit d, int confirmations) {
        synchronized (server) {
            int needed = server.assets().coin(d.coin).confirm;
            boolean credited = d.confirmations >= needed;
            d.confirmations = confirmations;
            if (!credited && d.confirmations >= needed) {
                Wallet wallet = server.wallet(d.owner);
                Wallet.Balance balance = wallet.balance(d.coin);
                balance.confirming = balance.confirming.subtract(d.amount);
                balance.available = balance.available.add(d.amount);
                wallet.log(d.coin, "deposit", d.amount, balance.available);
            }
        }
    }

    /**
     * The withdrawal is sent (the first call gives it a transaction and takes its frozen amount off the
     * balance) and the chain has confirmed it this many times; at the coin's confirm count it is confirmed.
     */
    public void send(Withdrawal w, int confirmations) {
        synchronized (server) {
            if (w.txId == null) {
                w.txId = randomHex(32);
                Wallet.Balance balance = server.wallet(w.owner).balance(w.coin);
                balance.frozen = balance.frozen.subtract(w.total());
            }
            w.confirmations = confirmations;
            w.status = confirmations < server.assets().coin(w.coin).confirm ? "confirming" : "confirmed";
        }
    }

    /** The text of the transaction's page: coin, tx id, address, amount and confirmations; null for no such transaction. */
    String transaction(String txId) {
        for (Deposit d : deposits) {
            if (d.txId.equals(txId)) {
                return transactionText(d.coin, d.txId, d.address, d.amount, d.confirmations);
            }
        }
        for (Withdrawal w : withdrawals) {
            if (txId.equals(w.txId)) {
                return transactionText(w.coin, w.txId, w.address, w.actualAmount, w.confirmations);
            }
        }
        return null;
    }

    public List<Withdrawal> withdrawals(User user) {
        synchronized (server) {
            List<Withdrawal> list = new ArrayList<>();
            for (Withdrawal w : withdrawals) {
                if (w.userId.equals(user.id)) {
                    list.add(w);
                }
            }
            return list;
        }
    }

    /** Saves a withdraw address as the address book does after its two-factor step. */
    public void addAddress(User user, String coin, String address, String remark) {
        synchronized (server) {
            save(user, coin, address, remark);
        }
    }

    public List<Address> addresses(User user, String coin) {
        synchronized (server) {
            List<Address> list = new ArrayList<>();
            for (Address a : addresses) {
                if (a.userId.equals(user.id) && a.coin.equals(coin)) {
                    list.add(a);
                }
            }
            return list;
        }
    }

    // ---- deposits ---------------------------------------------------------------------------

    private MockResponse depositAddress(ExchangeRequest r, User user) {
        String coin = r.pathParam("coin_type");
        AssetRoutes.Coin listed = server.assets().coin(coin);
        if (listed == null || listed.cash || !listed.canDeposit) {
            return ExchangeServer.fail(400, "this coin cannot be deposited");
        }
        JsonObject data = new JsonObject();
        data.addProperty("coin_address", depositAddress(user, coin));
        return ExchangeServer.ok(data);
    }

    /** CoinDepositInfo rows, newest first. */
    private MockResponse depositHistory(ExchangeRequest r, User user) {
        String coin = r.query("coin_type");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = deposits.size() - 1; i >= 0; i--) {
            Deposit d = deposits.get(i);
            if (d.userId.equals(user.id) && (coin == null || d.coin.equals(coin))) {
                rows.add(depositJson(d));
            }
        }
        return page(r, rows);
    }

    private JsonObject depositJson(Deposit d) {
        AssetRoutes.Coin rule = server.assets().coin(d.coin);
        String status = d.confirmations < rule.confirm ? "processing"
                : d.confirmations < rule.canWithdrawConfirm ? "confirming" : "finish";
        JsonObject json = new JsonObject();
        json.addProperty("coin_deposit_id", d.id);
        json.addProperty("coin_type", d.coin);
        json.addProperty("amount", plain(d.amount));
        json.addProperty("actual_amount_display", plain(d.amount));
        json.addProperty("coin_address", d.address);
        json.addProperty("coin_address_display", d.address);
        json.addProperty("confirmations", String.valueOf(d.confirmations));
        json.addProperty("create_time", d.createTime);
        json.addProperty("explorer", explorer(d.txId));
        json.addProperty("remark", "");
        json.addProperty("status", status);
        json.addProperty("status_display", status);
        json.addProperty("tx_id", d.txId);
        return json;
    }

    // ---- withdrawals ------------------------------------------------------------------------

    private MockResponse withdraw(ExchangeRequest r, User user) {
        String coin = r.bodyString("coin_type");
        String address = r.bodyString("coin_address");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.bodyString("actual_amount"));
        } catch (RuntimeException e) {
            return ExchangeServer.fail(400, "invalid amount");
        }
        AssetRoutes.Coin rule = server.assets().coin(coin);
        if (rule == null || rule.cash || !rule.canWithdraw) {
            return ExchangeServer.fail(400, "this coin cannot be withdrawn");
        }
        if (address == null || address.trim().isEmpty()) {
            return ExchangeServer.fail(400, "address required");
        }
        if (user.tradePassword == null || !user.tradePassword.equals(r.bodyString("trade_password"))) {
            return ExchangeServer.fail(400, "wrong trade password");
        }
        String refused = CnyRoutes.secondFactorRefusal(server, r, user, "add_withdraw");
        if (refused != null) {
            return ExchangeServer.fail(400, refused);
        }
        if (amount.compareTo(rule.withdrawLeastAmount) < 0) {
            return ExchangeServer.fail(400, "less than the least amount " + plain(rule.withdrawLeastAmount));
        }
        if (withdrawnToday(user, coin).add(amount).compareTo(rule.dailyWithdrawLimit) > 0) {
            return ExchangeServer.fail(400, "over the daily limit " + plain(rule.dailyWithdrawLimit));
        }
        BigDecimal fee = amount.multiply(rule.withdrawFeeRate).setScale(8, RoundingMode.DOWN).max(rule.withdrawLeastFee);
        Withdrawal w = new Withdrawal(server.nextId(), user, coin, address.trim(), amount, fee, rule.txFeeRate, now(),
                amount.compareTo(rule.withdrawLargeAmount) >= 0 ? "audit" : "created");
        Wallet wallet = server.wallet(user);
        Wallet.Balance balance = wallet.balance(coin);
        if (w.total().compareTo(balance.available) > 0) {
            return ExchangeServer.fail(400, "insufficient balance");
        }
        balance.available = balance.available.subtract(w.total());
        balance.frozen = balance.frozen.add(w.total());
        wallet.log(coin, "withdraw", w.actualAmount.negate(), balance.available.add(w.fee).add(w.txFee));
        wallet.log(coin, "fee", w.fee.add(w.txFee).negate(), balance.available);
        withdrawals.add(w);
        JsonObject json = withdrawalJson(w);
        json.addProperty("confirmations", 0);
        return ExchangeServer.ok(json);
    }

    /** Only a withdrawal still created or in audit can be cancelled; its amount is unfrozen. */
    private MockResponse cancel(ExchangeRequest r, User user) {
        Withdrawal w = withdrawal(user, r.pathParam("coin_withdraw_id"));
        if (w == null) {
            return ExchangeServer.fail(404, "no such withdrawal");
        }
        if (!"created".equals(w.status) && !"audit".equals(w.status)) {
            return ExchangeServer.fail(400, "withdrawal can no longer be cancelled");
        }
        w.status = "cancel";
        Wallet wallet = server.wallet(user);
        Wallet.Balance balance = wallet.balance(w.coin);
        balance.frozen = balance.frozen.subtract(w.total());
        balance.available = balance.available.add(w.total());
        wallet.log(w.coin, "withdraw_cancel", w.total(), balance.available);
        return ExchangeServer.ok(null);
    }

    /** CoinWithdrawHistory rows, newest first. */
    private MockResponse withdrawHistory(ExchangeRequest r, User user) {
        String coin = r.query("coin_type");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = withdrawals.get(i);
            if (w.userId.equals(user.id) && (coin == null || w.coin.equals(coin))) {
                JsonObject json = withdrawalJson(w);
                json.addProperty("confirmations", w.confirmations + "/" + server.assets().coin(w.coin).confirm);
                json.addProperty("explorer", w.txId == null ? null : explorer(w.txId));
                json.addProperty("app_coin_address_display", w.address);
                rows.add(json);
            }
        }
        return page(r, rows);
    }

    private JsonObject withdrawalJson(Withdrawal w) {
        JsonObject json = new JsonObject();
        json.addProperty("coin_withdraw_id", w.id);
        json.addProperty("coin_type", w.coin);
        json.addProperty("coin_address", w.address);
        json.addProperty("amount", plain(w.total()));
        json.addProperty("amount_display", plain(w.total()));
        json.addProperty("actual_amount", plain(w.actualAmount));
        json.addProperty("actual_amount_display", plain(w.actualAmount));
        json.addProperty("status", w.status);
        json.addProperty("status_display", w.status);
        json.addProperty("tx_id", w.txId == null ? "" : w.txId);
        json.addProperty("create_time", w.createTime);
        json.addProperty("tx_fee", plain(w.txFee));
        json.addProperty("fee", plain(w.fee));
        json.addProperty("remark", "");
        return json;
    }

    private Withdrawal withdrawal(User user, String id) {
        for (Withdrawal w : withdrawals) {
            if (w.id.equals(id) && w.userId.equals(user.id)) {
                return w;
            }
        }
        return null;
    }

    // ---- saved addresses --------------------------------------------------------------------

    private MockResponse addressList(ExchangeRequest r, User user) {
        JsonArray list = new JsonArray();
        for (Address a : addresses(user, r.query("coin_type"))) {
            list.add(addressJson(a));
        }
        return ExchangeServer.ok(list);
    }

    private MockResponse addAddress(ExchangeRequest r, User user) {
        String refused = CnyRoutes.secondFactorRefusal(server, r, user, "add_withdraw_address");
        if (refused != null) {
            return ExchangeServer.fail(400, refused);
        }
        return save(user, r.bodyString("coin_type"), r.bodyString("coin_address"), r.bodyString("remark"));
    }

    /** Saves the address of the user's own withdrawal, which passed the two-factor step when made. */
    private MockResponse quickAddAddress(ExchangeRequest r, User user) {
        Withdrawal w = withdrawal(user, r.pathParam("coin_withdraw_id"));
        if (w == null) {
            return ExchangeServer.fail(404, "no such withdrawal");
        }
        if (!w.address.equals(r.bodyString("coin_address"))) {
            return ExchangeServer.fail(400, "not the address of this withdrawal");
        }
        return save(user, w.coin, w.address, r.bodyString("remark"));
    }

    /** The first address of a coin becomes its default. */
    private MockResponse save(User user, String coin, String address, String remark) {
        AssetRoutes.Coin listed = server.assets().coin(coin);
        if (listed == null || listed.cash) {
            return ExchangeServer.fail(400, "no coin addresses for this coin");
        }
        if (address == null || address.trim().isEmpty()) {
            return ExchangeServer.fail(400, "address required");
        }
        List<Address> mine = addresses(user, coin);
        for (Address a : mine) {
            if (a.address.equals(address.trim())) {
                return ExchangeServer.fail(400, "address already saved");
            }
        }
        Address a = new Address(server.nextId(), user.id, coin, address.trim(), remark == null ? "" : remark);
        a.isDefault = mine.isEmpty();
        addresses.add(a);
        user.hasWithdrawAddress = true;
        return ExchangeServer.ok(null);
    }

    /** Sets the remark, and makes the address the coin's only default when is_default is true. */
    private MockResponse editAddress(ExchangeRequest r, User user) {
        Address a = address(user, r.pathParam("withdraw_address_id"));
        if (a == null) {
            return ExchangeServer.fail(404, "no such address");
        }
        if (Boolean.parseBoolean(r.bodyString("is_default"))) {
            for (Address other : addresses(user, a.coin)) {
                other.isDefault = false;
            }
            a.isDefault = true;
        } else {
            a.isDefault = false;
        }
        String remark = r.bodyString("remark");
        if (remark != null) {
            a.remark = remark;
        }
        return ExchangeServer.ok(null);
    }

    private MockResponse deleteAddress(ExchangeRequest r, User user) {
        Address a = address(user, r.pathParam("withdraw_address_id"));
        if (a == null) {
            return ExchangeServer.fail(404, "no such address");
        }
        addresses.remove(a);
        boolean any = false;
        for (Address other : addresses) {
            any |= other.userId.equals(user.id);
        }
        user.hasWithdrawAddress = any;
        return ExchangeServer.ok(null);
    }

    private Address address(User user, String id) {
        for (Address a : addresses) {
            if (a.id.equals(id) && a.userId.equals(user.id)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject addressJson(Address a) {
        JsonObject json = new JsonObject();
        json.addProperty("withdraw_address_id", a.id);
        json.addProperty("coin_type", a.coin);
        json.addProperty("coin_address", a.address);
        json.addProperty("hidden_coin_address", a.address.length() > 8
                ? a.address.substring(0, 4) + "****" + a.address.substring(a.address.length() - 4) : a.address);
        json.addProperty("is_default", a.isDefault);
        json.addProperty("remark", a.remark);
        return json;
    }

    // ---- shared helpers ---------------------------------------------------------------------

    /** The amounts of the user's withdrawals of a coin since local midnight, cancelled ones left out. */
    private BigDecimal withdrawnToday(User user, String coin) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        double dayStart = midnight.getTimeInMillis() / 1000.0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Withdrawal w : withdrawals) {
            if (w.userId.equals(user.id) && w.coin.equals(coin) && !"cancel".equals(w.status) && w.createTime >= dayStart) {
                sum = sum.add(w.actualAmount);
            }
        }
        return sum;
    }

    /** Page "page" (from 1) of "limit" rows, in the app's ArrayListCommonRes shape. */
    private static MockResponse page(ExchangeRequest r, List<JsonObject> rows) {
        int limit = intQuery(r, "limit", 20);
        int page = Math.max(1, intQuery(r, "page", 1));
        int from = Math.min(rows.size(), (page - 1) * limit);
        int to = Math.min(rows.size(), from + limit);
        JsonArray data = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) {
            data.add(row);
        }
        JsonObject res = new JsonObject();
        res.addProperty("curr_page", page);
        res.addProperty("total", rows.size());
        res.addProperty("total_page", (rows.size() + limit - 1) / limit);
        res.addProperty("has_next", to < rows.size());
        res.addProperty("count", data.size());
        res.add("data", data);
        return ExchangeServer.ok(res);
    }

    /** The transaction's page on the stand-in's web-page host. */
    private String explorer(String txId) {
        return server.baseUrl() + "/pages/explorer/index.html?tx_id=" + txId;
    }

    private static String transactionText(String coin, String txId, String address, BigDecimal amount, int confirmations) {
        return coin + " transaction " + txId + ": " + plain(amount) + " to " + address + ", " + confirmations + " confirmations";
    }

    private static int intQuery(ExchangeRequest r, String name, int fallback) {
        try {
            int value = Integer.parseInt(r.query(name));
            return value > 0 ? value : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private String newAddress() {
        StringBuilder sb = new StringBuilder("1");
        for (int i = 0; i < 33; i++) {
            sb.append(BASE58.charAt(random.nextInt(BASE58.length())));
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    private static String plain(BigDecimal value) {
        return value.setScale(8, RoundingMode.DOWN).toPlainString();
    }
}
