// Stands in for the exchange's servers (a server this machine can't have): one user's balances,
// per coin, and their change log. The asset, deposit and withdrawal groups move money through here.
package exchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wallet {

    public static final class Balance {
        public BigDecimal available = BigDecimal.ZERO;
        public BigDecimal frozen = BigDecimal.ZERO;
        /** Coin deposits seen on chain but not yet credited (set by the deposit group). */
        public BigDecimal confirming = BigDecimal.ZERO;
    }

    /** One change-log row: business is one of AssetRoutes.OPERATIONS' codes ("deposit", "withdraw" ...). */
    public static final class Entry {
        public final String asset;
        public final String business;
        public final BigDecimal change;
        public final BigDecimal balance;
        /** Epoch seconds. */
        public final long time;

        Entry(String asset, String business, BigDecimal change, BigDecimal balance, long time) {
            this.asset = asset;
            this.business = business;
            this.change = change;
            this.balance = balance;
            this.time = time;
        }
    }

    private final Map<String, Balance> balances = new LinkedHashMap<>();
    private final List<Entry> log = new ArrayList<>();

    /** The balance of a coin ("CNY", "BTC" ...), zero until something moves it. */
    public synchronized Balance balance(String coin) {
        Balance balance = balances.get(coin);
        if (balance == null) {
            balance = new Balance();
            balances.put(coin, balance);
        }
        return balance;
    }

    /** Coins in the order they were first touched. */
    public synchronized Map<String, Balance> balances() {
        return new LinkedHashMap<>(balances);
    }

    /**
     * Records a change-log entry, stamped now: asset "BTC", business "deposit", change +1.5 (negative for money
     * out), amount = the balance after the change. Move the balance yourself; this only writes the log.
     */
    public synchronized Entry log(String asset, String business, BigDecimal change, BigDecimal amount) {
        Entry entry = new Entry(asset, business, change, amount, System.currentTimeMillis() / 1000);
        log.add(entry);
        return entry;
    }

    /** The change log, oldest first. */
    public synchronized List<Entry> log() {
        return new ArrayList<>(log);
    }
}
