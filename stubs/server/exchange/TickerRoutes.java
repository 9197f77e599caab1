// Stands in for the exchange's servers (a server this machine can't have): the ticker host.
// GET /v1/ticker/asset lists the quote assets (the app's tabs); GET /v1/ticker/{asset} lists the
// markets quoted in that asset in the app's Ticker shape. Prices are kept here and move after
// every poll of their market.
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;

class TickerRoutes {

    private static final class Market {
        final String coin;
        final BigDecimal open;
        BigDecimal price;
        BigDecimal high;
        BigDecimal low;

        Market(String coin, BigDecimal price) {
            this.coin = coin;
            this.open = price;
            this.price = price;
            this.high = price;
            this.low = price;
        }
    }

    /** Quote asset → its markets, in tab order. */
    private final Map<String, List<Market>> assets = new LinkedHashMap<>();
    private final Random random = new Random(7);

    TickerRoutes(ExchangeServer server) {
        setPrice("CNY", "BTC", new BigDecimal("42000.00"));
        setPrice("CNY", "ETH", new BigDecimal("2800.00"));
        setPrice("CNY", "LTC", new BigDecimal("380.00"));
        setPrice("BTC", "ETH", new BigDecimal("0.066000"));
        setPrice("BTC", "LTC", new BigDecimal("0.009000"));
        server.route("GET", "/v1/ticker/asset", r -> ExchangeServer.ok(assetNames()));
        server.route("GET", "/v1/ticker/{coin}", r -> tickers(r.pathParam("coin")));
    }

    void setPrice(String asset, String coin, BigDecimal price) {
        List<Market> markets = assets.get(asset);
        if (markets == null) {
            markets = new ArrayList<>();
            assets.put(asset, markets);
        }
        for (Market m : markets) {
            if (m.coin.equals(coin)) {
                m.price = price;
                m.high = m.high.max(price);
                m.low = m.low.min(price);
                return;
            }
        }
        markets.add(new Market(coin, price));
    }

    /** The last price of a coin in a quote asset's market, or null when there is no such market. */
    BigDecimal price(String asset, String coin) {
        for (Market m : assets.getOrDefault(asset, new ArrayList<>())) {
            if (m.coin.equals(coin)) {
                return m.price;
            }
        }
        return null;
    }

    private JsonArray assetNames() {
        JsonArray names = new JsonArray();
        for (String asset : assets.keySet()) {
            names.add(asset);
        }
        return names;
    }

    private MockResponse tickers(String asset) {
        List<Market> markets = assets.get(asset);
        if (markets == null) {
            return ExchangeServer.fail(1, "unknown market: " + asset);
        }
        JsonArray list = new JsonArray();
        for (Market m : markets) {
            list.add(ticker(asset, m));
            step(m);
        }
        return ExchangeServer.ok(list);
    }

    /** The app's Ticker: exchange = coin traded, market_type = quote asset (the tab). */
    private static JsonObject ticker(String asset, Market m) {
        int places = "CNY".equals(asset) ? 2 : 6;
        BigDecimal change = m.price.subtract(m.open).multiply(BigDecimal.valueOf(100))
                .divide(m.open, 2, RoundingMode.HALF_UP);
        boolean up = change.signum() >= 0;
        String close = m.price.setScale(places, RoundingMode.DOWN).toPlainString();
        JsonObject t = new JsonObject();
        t.addProperty("exchange", m.coin);
        t.addProperty("market_type", asset);
        t.addProperty("close", close);
        t.addProperty("display_close", ("CNY".equals(asset) ? "¥" : "BTC".equals(asset) ? "฿" : "") + close);
        t.addProperty("high", m.high.setScale(places, RoundingMode.DOWN).toPlainString());
        t.addProperty("low", m.low.setScale(places, RoundingMode.DOWN).toPlainString());
        t.addProperty("increase", change.toPlainString());
        t.addProperty("increase_name", (up ? "+" : "") + change.toPlainString() + "%");
        t.addProperty("is_increase", up);
        return t;
    }

    /** Moves a price by up to ±1 %, keeping the day's high and low. */
    private void step(Market m) {
        BigDecimal factor = BigDecimal.valueOf(1 + (random.nextDouble() - 0.5) / 50);
        m.price = m.price.multiply(factor).setScale(m.open.scale() + 2, RoundingMode.HALF_UP);
        m.high = m.high.max(m.price);
        m.low = m.low.min(m.price);
    }
}
