// Stands in for the exchange's servers (a server this machine can't have): one user's balances,
// per coin. The asset, deposit and withdrawal groups move money through here.
package exchange;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class Wallet {

    public static final class Balance {
        public BigDecimal available = BigDecimal.ZERO;
        public BigDecimal frozen = BigDecimal.ZERO;
    }

    private final Map<String, Balance> balances = new LinkedHashMap<>();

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
}
