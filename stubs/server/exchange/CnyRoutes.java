// Stands in for the exchange's servers (a server this machine can't have): CNY by bank transfer. The
// exchange's receiving account, the banks it takes, each user's bank cards (default, verified by a
// 0.01 transfer), deposits (transfers from a bound card), withdrawals to a card (CNY's fee and limits
// from AssetRoutes, frozen balance, cancel), their change-log entries and history pages.
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class CnyRoutes {

    static final String CNY = "CNY";
    /** The amount a transfer from a new card must have to verify it. */
    static final BigDecimal VERIFY_AMOUNT = new BigDecimal("0.01");

    /** The banks a card may be of: bank_id, name, card colour (hex without '#'). */
    private static final String[][] BANKS = {
            {"icbc", "中国工商银行", "C7000B"},
            {"ccb", "中国建设银行", "0066B3"},
            {"abc", "中国农业银行", "009882"},
            {"boc", "中国银行", "B81C22"},
    };

    public static final class Card {
        public final String id;
        public final String bankId;
        public final String cardNo;
        public final String branch;
        public final String city;
        public final String province;
        public boolean isDefault;
        /** True once a 0.01 transfer from this card has arrived. */
        public boolean verified;

        Card(String id, String bankId, String cardNo, String branch, String city, String province) {
            this.id = id;
            this.bankId = bankId;
            this.cardNo = cardNo;
            this.branch = branch;
            this.city = city;
            this.province = province;
        }
    }

    public static final class Deposit {
        public final String id;
        public final Card card;
        public final BigDecimal amount;
        public final long createTime;

        Deposit(String id, Card card, BigDecimal amount, long createTime) {
            this.id = id;
            this.card = card;
            this.amount = amount;
            this.createTime = createTime;
        }
    }

    public static final class Withdrawal {
        public final String id;
        public final Card card;
        public final BigDecimal amount;
        public final BigDecimal fee;
        public final long createTime;
        /** "created" until handled; "cancel" once the user cancels it. */
        public String status = "created";

        Withdrawal(String id, Card card, BigDecimal amount, BigDecimal fee, long createTime) {
            this.id = id;
            this.card = card;
            this.amount = amount;
            this.fee = fee;
            this.createTime = createTime;
        }
    }

    private final ExchangeServer server;
    private final Map<String, List<Card>> cards = new HashMap<>();
    private final Map<String, List<Deposit>> deposits = new HashMap<>();
    private final Map<String, List<Withdrawal>> withdrawals = new HashMap<>();

    CnyRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/exchange/v1/bank/company/card", r -> ExchangeServer.ok(companyCard()));
        server.route("GET", "/exchange/v1/bank/", r -> ExchangeServer.ok(banks()));
        server.route("GET", "/exchange/v1/bank/user/card", ExchangeServer.signedIn(this::userCards));
        server.route("POST", "/exchange/v1/bank/user/card", ExchangeServer.signedIn(this::addCard));
        server.route("PUT", "/exchange/v1/bank/user/card/{id}", ExchangeServer.signedIn(this::setDefault));
        server.route("DELETE", "/exchange/v1/bank/user/card/{id}", ExchangeServer.signedIn(this::deleteCard));
        server.route("GET", "/exchange/v1/account/cash/deposit", ExchangeServer.signedIn(this::depositPage));
        server.route("POST", "/exchange/v1/account/cash/withdraw", ExchangeServer.signedIn(this::withdraw));
        server.route("GET", "/exchange/v1/account/cash/withdraw", ExchangeServer.signedIn(this::withdrawPage));
        server.route("DELETE", "/exchange/v1/account/cash/withdraw/{id}", ExchangeServer.signedIn(this::cancel));
    }

    // ---- what tests do as the bank or the user's phone would -----------------------------

    /** Binds a card as the add-card form does, without its two-factor step. */
    public Card bindCard(User user, String bankId, String cardNo) {
        synchronized (server) {
            return bind(user, bankId, cardNo, "", "", "");
        }
    }

    /**
     * A transfer from a card to the exchange's account arrives. From a bound card it is a deposit,
     * credited to the user's CNY balance; a first transfer of 0.01 verifies the card instead.
     * Returns the deposit, or null when the transfer is no deposit.
     */
    public Deposit receiveTransfer(User user, String cardNo, String amount) {
        synchronized (server) {
            Card card = null;
            for (Card c : cards(user)) {
                if (c.cardNo.equals(cardNo)) {
                    card = c;
                }
            }
            if (card == null) {
                return null;
            }
            BigDecimal value = new BigDecimal(amount);
            if (!card.verified && value.compareTo(VERIFY_AMOUNT) == 0) {
                card.verified = true;
                return null;
            }
            Deposit deposit = new Deposit(server.nextId(), card, value, now());
            list(deposits, user).add(0, deposit);
            move(user, "deposit", value);
            return deposit;
        }
    }

    public List<Card> cards(User user) {
        synchronized (server) {
            return list(cards, user);
        }
    }

    /** The user's withdrawals, newest first. */
    public List<Withdrawal> withdrawals(User user) {
        synchronized (server) {
            return new ArrayList<>(list(withdrawals, user));
        }
    }

    // ---- routes --------------------------------------------------------------------------

    /** The app's ChargeBankCardInfo. */
    private static JsonObject companyCard() {
        JsonObject card = new JsonObject();
        card.addProperty("bank_name", "中国工商银行");
        card.addProperty("card_branch", "杭州西湖支行");
        card.addProperty("card_no", "6222021202003456789");
        card.addProperty("id_name", "杭州数字资产交易有限公司");
        return card;
    }

    /** The app's Bank list. */
    private static JsonArray banks() {
        JsonArray list = new JsonArray();
        for (String[] bank : BANKS) {
            JsonObject json = new JsonObject();
            json.addProperty("bank_id", bank[0]);
            json.addProperty("name", bank[1]);
            json.addProperty("logo", (String) null);
            list.add(json);
        }
        return list;
    }

    private MockResponse userCards(ExchangeRequest r, User user) {
        JsonArray list = new JsonArray();
        for (Card card : cards(user)) {
            String[] bank = bank(card.bankId);
            JsonObject json = new JsonObject();
            json.addProperty("user_card_id", card.id);
            json.addProperty("bank_name", bank[1]);
            json.addProperty("card_no", card.cardNo);
            json.addProperty("is_default", card.isDefault);
            json.addProperty("status", card.verified ? "pass" : "audit");
            json.addProperty("bank_color", bank[2]);
            json.addProperty("bank_logo", (String) null);
            list.add(json);
        }
        return ExchangeServer.ok(list);
    }

    /** Body: the app's AddBankBody. The card is the verified name's own; the first card is the default. */
    private MockResponse addCard(ExchangeRequest r, User user) {
        String cardNo = r.bodyString("card_no");
        if (user.idName == null) {
            return ExchangeServer.fail(1, "verify your real name first");
        }
        if (bank(r.bodyString("bank_id")) == null) {
            return ExchangeServer.fail(1, "pick a bank");
        }
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return ExchangeServer.fail(1, "card number must be 12 to 19 digits");
        }
        for (Card card : cards(user)) {
            if (card.cardNo.equals(cardNo)) {
                return ExchangeServer.fail(1, "this card is already bound");
            }
        }
        String refused = secondFactorRefusal(server, r, user, "add_user_card");
        if (refused != null) {
            return ExchangeServer.fail(1, refused);
        }
        bind(user, r.bodyString("bank_id"), cardNo, r.bodyString("card_branch"), r.bodyString("city"),
                r.bodyString("province"));
        return ExchangeServer.envelope(0, "card added", null);
    }

    /** Body: the app's EditBankBody; only making a card the default is asked. */
    private MockResponse setDefault(ExchangeRequest r, User user) {
        Card card = card(user, r.pathParam("id"));
        if (card == null) {
            return ExchangeServer.fail(1, "no such card");
        }
        if (r.json().has("is_default") && r.json().get("is_default").getAsBoolean()) {
            for (Card other : cards(user)) {
                other.isDefault = other == card;
            }
        }
        return ExchangeServer.ok(null);
    }

    private MockResponse deleteCard(ExchangeRequest r, User user) {
        Card card = card(user, r.pathParam("id"));
        if (card == null) {
            return ExchangeServer.fail(1, "no such card");
        }
        List<Card> own = cards(user);
        own.remove(card);
        if (card.isDefault && !own.isEmpty()) {
            own.get(0).isDefault = true;
        }
        user.hasUserCard = !own.isEmpty();
        return ExchangeServer.envelope(0, "card deleted", null);
    }

    /** The app's CnyDepositInfo rows, newest first; a deposit that arrived is "finish". */
    private MockResponse depositPage(ExchangeRequest r, User user) {
        JsonObject company = companyCard();
        JsonArray rows = new JsonArray();
        for (Deposit d : list(deposits, user)) {
            String[] bank = bank(d.card.bankId);
            JsonObject json = new JsonObject();
            json.addProperty("cash_deposit_id", d.id);
            json.addProperty("amount", plain(d.amount));
            json.addProperty("amount_display", plain(d.amount));
            json.addProperty("fee", "0");
            json.addProperty("actual_amount", plain(d.amount));
            json.addProperty("actual_amount_display", plain(d.amount));
            json.addProperty("bank_name", bank[1]);
            json.addProperty("card_no", d.card.cardNo);
            json.addProperty("company_bank_name", company.get("bank_name").getAsString());
            json.addProperty("company_card_no", company.get("card_no").getAsString());
            json.addProperty("cash_type", CNY);
            json.addProperty("create_time", d.createTime);
            json.addProperty("status", "finish");
            rows.add(json);
        }
        return page(r, rows);
    }

    /**
     * Body: the app's CnyWithdrawBody. The amount leaves the available balance into the frozen one
     * until the withdrawal is paid out or cancelled; the fee (taken from the amount) is CNY's rate,
     * at least its least fee.
     */
    private MockResponse withdraw(ExchangeRequest r, User user) {
        Card card = card(user, r.bodyString("user_card_id"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.bodyString("amount"));
        } catch (RuntimeException e) {
            return ExchangeServer.fail(1, "amount is not a number");
        }
        Wallet.Balance balance = server.wallet(user).balance(CNY);
        AssetRoutes.Coin rules = server.assets().coin(CNY);
        if (card == null) {
            return ExchangeServer.fail(1, "no such card");
        }
        if (user.tradePassword == null || !user.tradePassword.equals(r.bodyString("trade_password"))) {
            return ExchangeServer.fail(1, "wrong trade password");
        }
        String refused = secondFactorRefusal(server, r, user, "add_withdraw");
        if (refused != null) {
            return ExchangeServer.fail(1, refused);
        }
        if (amount.compareTo(rules.withdrawLeastAmount) < 0) {
            return ExchangeServer.fail(1, "the least withdrawal is " + plain(rules.withdrawLeastAmount));
        }
        if (amount.compareTo(balance.available) > 0) {
            return ExchangeServer.fail(1, "not enough balance");
        }
        if (withdrawnToday(user).add(amount).compareTo(rules.dailyWithdrawLimit) > 0) {
            return ExchangeServer.fail(1, "over the daily limit of " + plain(rules.dailyWithdrawLimit));
        }
        BigDecimal fee = amount.multiply(rules.withdrawFeeRate).max(rules.withdrawLeastFee);
        move(user, "withdraw", amount.negate());
        list(withdrawals, user).add(0, new Withdrawal(server.nextId(), card, amount, fee, now()));
        return ExchangeServer.ok(null);
    }

    /** The app's CnyWithdrawInfo rows, newest first. */
    private MockResponse withdrawPage(ExchangeRequest r, User user) {
        JsonArray rows = new JsonArray();
        for (Withdrawal w : list(withdrawals, user)) {
            JsonObject json = new JsonObject();
            json.addProperty("cash_withdraw_id", w.id);
            json.addProperty("amount", plain(w.amount));
            json.addProperty("fee", plain(w.fee));
            json.addProperty("bank_name", bank(w.card.bankId)[1]);
            json.addProperty("card_no", w.card.cardNo);
            json.addProperty("cash_type", CNY);
            json.addProperty("create_time", w.createTime);
            json.addProperty("status", w.status);
            rows.add(json);
        }
        return page(r, rows);
    }

    /** Only a withdrawal not yet handled ("created") can be cancelled; its amount is freed. */
    private MockResponse cancel(ExchangeRequest r, User user) {
        for (Withdrawal w : list(withdrawals, user)) {
            if (w.id.equals(r.pathParam("id"))) {
                if (!"created".equals(w.status)) {
                    return ExchangeServer.fail(1, "this withdrawal can no longer be cancelled");
                }
                w.status = "cancel";
                move(user, "withdraw_cancel", w.amount);
                return ExchangeServer.envelope(0, "withdrawal cancelled", null);
            }
        }
        return ExchangeServer.fail(1, "no such withdrawal");
    }

    // ---- helpers -------------------------------------------------------------------------

    /**
     * The second factor of a protected step, as the user's protect_type asks: a TOTP code, or a code
     * sent by SMS to the user's phone for this sms_type (used up once it passes). Null when it
     * passes, else the reason.
     */
    static String secondFactorRefusal(ExchangeServer server, ExchangeRequest r, User user, String smsType) {
        JsonObject json = r.json();
        if (user.googleAuth) {
            JsonObject totp = json.has("totp_captcha") && json.get("totp_captcha").isJsonObject()
                    ? json.getAsJsonObject("totp_captcha") : null;
            return Totp.matches(user.totpSecret, SmsRoutes.text(totp, "validate_code"))
                    ? null : "wrong google authenticator code";
        }
        if (user.mobile == null) {
            return "bind a phone first";
        }
        JsonObject sms = json.has("sms_captcha") && json.get("sms_captcha").isJsonObject()
                ? json.getAsJsonObject("sms_captcha") : null;
        return server.sms().redeem(SmsRoutes.text(sms, "sequence"), SmsRoutes.text(sms, "validate_code"),
                SmsOutbox.phone(user.countryCode, user.mobile), smsType) ? null : "wrong SMS code";
    }

    /**
     * Moves CNY for a deposit (+), a withdrawal (-, into the frozen balance) or a cancelled
     * withdrawal (+, out of it), and writes its change-log entry.
     */
    private void move(User user, String business, BigDecimal change) {
        Wallet wallet = server.wallet(user);
        Wallet.Balance balance = wallet.balance(CNY);
        balance.available = balance.available.add(change);
        if (!"deposit".equals(business)) {
            balance.frozen = balance.frozen.subtract(change);
        }
        wallet.log(CNY, business, change, balance.available);
    }

    private Card bind(User user, String bankId, String cardNo, String branch, String city, String province) {
        Card card = new Card(server.nextId(), bankId, cardNo, branch, city, province);
        List<Card> own = list(cards, user);
        card.isDefault = own.isEmpty();
        own.add(card);
        user.hasUserCard = true;
        return card;
    }

    private Card card(User user, String id) {
        for (Card card : cards(user)) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    private static String[] bank(String bankId) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(bankId)) {
                return bank;
            }
        }
        return null;
    }

    private BigDecimal withdrawnToday(User user) {
        long dayStart = now() - now() % 86400;
        BigDecimal sum = BigDecimal.ZERO;
        for (Withdrawal w : list(withdrawals, user)) {
            if (w.createTime >= dayStart && !"cancel".equals(w.status)) {
                sum = sum.add(w.amount);
            }
        }
        return sum;
    }

    private static <T> List<T> list(Map<String, List<T>> byUser, User user) {
        List<T> list = byUser.get(user.id);
        if (list == null) {
            list = new ArrayList<>();
            byUser.put(user.id, list);
        }
        return list;
    }

    /** One page of rows in the app's ArrayListCommonRes, by the "limit" and "page" queries. */
    static MockResponse page(ExchangeRequest r, JsonArray rows) {
        int limit = Math.max(1, intQuery(r, "limit", 20));
        int page = Math.max(1, intQuery(r, "page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            data.add(rows.get(i));
        }
        JsonObject res = new JsonObject();
        res.addProperty("curr_page", page);
        res.addProperty("total", rows.size());
        res.addProperty("total_page", (rows.size() + limit - 1) / limit);
        res.addProperty("has_next", page * limit < rows.size());
        res.addProperty("count", data.size());
        res.add("data", data);
        return ExchangeServer.ok(res);
    }

    private static int intQuery(ExchangeRequest r, String name, int otherwise) {
        try {
            return Integer.parseInt(r.query(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
