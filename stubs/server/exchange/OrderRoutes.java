// Stands in for the exchange's servers (a server this machine can't have): orders and their fills.
// GET /exchange/v1/order/finished/{order_id}?limit&page answers one of the caller's orders with a
// page of its fills (the app's OrderDetailRes). The app places no orders and the stand-in has no
// matching engine, so orders come from place() and fills from fill(), which updates the order's
// dealt totals and pushes "order.update" [event, order] to the owner's sockets (event 2: updated,
// 3: finished).
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class OrderRoutes {

    /** Fee on each fill, as a share of its money. */
    static final BigDecimal FEE_RATE = new BigDecimal("0.002");

    public static final class Fill {
        public final long time;
        public final BigDecimal price;
        public final BigDecimal amount;
        public final BigDecimal money;
        public final BigDecimal fee;

        Fill(long time, BigDecimal price, BigDecimal amount) {
            this.time = time;
            this.price = price;
            this.amount = amount;
            this.money = price.multiply(amount);
            this.fee = money.multiply(FEE_RATE);
        }

        /** The app's OrderDealDetail. */
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("amount", amount.toPlainString());
            json.addProperty("create_time", time);
            json.addProperty("deal_money", money.toPlainString());
            json.addProperty("fee", fee.toPlainString());
            json.addProperty("price", price.toPlainString());
            return json;
        }
    }

    public static final class Order {
        public final int id;
        final User user;
        public final String market;
        /** "buy" or "sell". */
        public final String side;
        /** "limit" or "market". */
        public final String type;
        public final BigDecimal price;
        public final BigDecimal amount;
        public final double createTime;
        public final List<Fill> fills = new ArrayList<>();

        Order(int id, User user, String market, String side, String type, BigDecimal price, BigDecimal amount) {
            this.id = id;
            this.user = user;
            this.market = market;
            this.side = side;
            this.type = type;
            this.price = price;
            this.amount = amount;
            this.createTime = System.currentTimeMillis() / 1000.0;
        }

        BigDecimal dealAmount() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Fill f : fills) {
                sum = sum.add(f.amount);
            }
            return sum;
        }

        BigDecimal dealMoney() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Fill f : fills) {
                sum = sum.add(f.money);
            }
            return sum;
        }

        BigDecimal dealFee() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Fill f : fills) {
                sum = sum.add(f.fee);
            }
            return sum;
        }

        public boolean done() {
            return dealAmount().compareTo(amount) >= 0;
        }

        /** The app's OrderDetail. */
        JsonObject toDetailJson() {
            BigDecimal dealAmount = dealAmount();
            JsonObject json = new JsonObject();
            json.addProperty("order_id", String.valueOf(id));
            json.addProperty("market", market);
            json.addProperty("type", side);
            json.addProperty("order_type", type);
            json.addProperty("status", done() ? "done" : "pending");
            json.addProperty("create_time", createTime);
            json.addProperty("price", price.toPlainString());
            json.addProperty("amount", amount.toPlainString());
            json.addProperty("deal_amount", dealAmount.toPlainString());
            json.addProperty("avg_price", dealAmount.signum() == 0 ? "0"
                    : dealMoney().divide(dealAmount, 8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            json.addProperty("deal_money", dealMoney().toPlainString());
            json.addProperty("deal_fee", dealFee().toPlainString());
            return json;
        }

        /** The app's websocket Order: type 1 limit / 2 market, side 1 sell / 2 buy. */
        JsonObject toPushJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("ctime", createTime);
            json.addProperty("mtime", fills.isEmpty() ? createTime : fills.get(fills.size() - 1).time);
            json.addProperty("market", market);
            json.addProperty("user", Integer.parseInt(user.id));
            json.addProperty("type", "limit".equals(type) ? 1 : 2);
            json.addProperty("side", "sell".equals(side) ? 1 : 2);
            json.addProperty("amount", amount.toPlainString());
            json.addProperty("price", price.toPlainString());
            json.addProperty("taker_fee", FEE_RATE.toPlainString());
            json.addProperty("maker_fee", FEE_RATE.toPlainString());
            json.addProperty("source", "");
            json.addProperty("deal_money", dealMoney().toPlainString());
            json.addProperty("deal_stock", dealAmount().toPlainString());
            json.addProperty("deal_fee", dealFee().toPlainString());
            return json;
        }
    }

    private final ExchangeServer server;
    private final List<Order> orders = new ArrayList<>();

    OrderRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/exchange/v1/order/finished/{order_id}", ExchangeServer.signedIn(this::detail));
    }

    /** Files an order of the user ("buy"/"sell", "limit"/"market"), not yet filled. */
    public Order place(User user, String market, String side, String type, String price, String amount) {
        synchronized (server) {
            Order order = new Order(Integer.parseInt(server.nextId()), user, market, side, type,
                    new BigDecimal(price), new BigDecimal(amount));
            orders.add(order);
            return order;
        }
    }

    /** Fills part of an order (at most what is left) and tells the owner's sockets. */
    public Fill fill(Order order, String price, String amount) {
        Fill fill;
        JsonArray params = new JsonArray();
        synchronized (server) {
            BigDecimal left = order.amount.subtract(order.dealAmount());
            fill = new Fill(System.currentTimeMillis() / 1000, new BigDecimal(price), new BigDecimal(amount).min(left));
            order.fills.add(fill);
            params.add(order.done() ? 3 : 2);
            params.add(order.toPushJson());
        }
        server.socket().push(order.user, "order.update", params);
        return fill;
    }

    private MockResponse detail(ExchangeRequest r, User user) {
        Order order = null;
        for (Order o : orders) {
            if (o.user == user && String.valueOf(o.id).equals(r.pathParam("order_id"))) {
                order = o;
            }
        }
        if (order == null) {
            return ExchangeServer.fail(404, "no such order");
        }
        List<JsonObject> fills = new ArrayList<>();
        for (Fill f : order.fills) {
            fills.add(f.toJson());
        }
        Collections.reverse(fills);
        JsonObject page = MessageRoutes.page(r, fills);
        if (page == null) {
            return ExchangeServer.fail(1, "limit and page must be positive numbers");
        }
        page.add("order", order.toDetailJson());
        return ExchangeServer.ok(page);
    }
}
