// Stands in for the exchange's servers (a server this machine can't have): the API host, the ticker
// host, the WebSocket host and the mobile web-page host, all served by one okhttp MockWebServer on
// 127.0.0.1. This file is the core: routing, the JSON envelope, and the state the endpoint groups share.
package exchange;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One server for every host the app calls. Endpoint groups are classes that register their routes
 * in the constructor below; a route is a method and a path pattern ("{name}" matches one segment,
 * a trailing "/**" matches the rest). Answers use the app's envelope {code, message, data}, code 0
 * meaning OK; a protected call without a known token answers code 401.
 */
public class ExchangeServer {

    public interface Handler {
        MockResponse handle(ExchangeRequest request);
    }

    interface UserHandler {
        MockResponse handle(ExchangeRequest r, User user);
    }

    /** A route for the signed-in user only: code 401 without a known token. */
    static Handler signedIn(UserHandler handler) {
        return r -> {
            User user = r.user();
            return user == null ? fail(401, "not signed in") : handler.handle(r, user);
        };
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Logger WEB_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer web = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    private final Users users = new Users(this);
    private final SmsOutbox outbox = new SmsOutbox(this);
    private final Captchas captchas = new Captchas(this);
    private final Map<String, Wallet> wallets = new HashMap<>();
    private final List<Announcement> announcements = new ArrayList<>();
    private volatile String broken;

    private final TickerRoutes tickers = new TickerRoutes(this);
    private final AppRoutes app = new AppRoutes(this);
    private final SocketHub socket = new SocketHub(this);
    private final MessageRoutes messages = new MessageRoutes(this);
    private final OrderRoutes orders = new OrderRoutes(this);
    private final AssetRoutes assets = new AssetRoutes(this);
    private final CnyRoutes cny = new CnyRoutes(this);
    private final SecurityRoutes security = new SecurityRoutes(this);
    private final CoinRoutes coins = new CoinRoutes(this);

    public ExchangeServer() {
        new PageRoutes(this);
        new AccountRoutes(this);
        new SmsRoutes(this);
        new LoginRoutes(this);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                synchronized (ExchangeServer.this) {
                    return ExchangeServer.this.dispatch(recorded);
                }
            }
        });
    }

    /**
     * Starts on 127.0.0.1 (ephemeral port) and points the app's four base URLs at it.
     */
    public void start() throws IOException {
        // MockWebServer logs every request at INFO; keep the app's output readable
        WEB_LOG.setLevel(Level.WARNING);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        pointAppHere();
    }

    /**
     * Points the app's four base URLs (system properties, one set per JVM) at this server. Each
     * Robolectric sandbox (its own class loader) has its own server, so a test points them at its own.
     */
    public void pointAppHere() {
        String base = baseUrl();
        System.setProperty("trade.api.url", base);
        System.setProperty("trade.ticker.url", base);
        System.setProperty("trade.web.url", base);
        System.setProperty("trade.socket.url", "ws://127.0.0.1:" + web.getPort() + "/");
    }

    public void shutdown() throws IOException {
        System.clearProperty("trade.api.url");
        System.clearProperty("trade.ticker.url");
        System.clearProperty("trade.web.url");
        System.clearProperty("trade.socket.url");
        socket.closeAll();
        web.shutdown();
    }

    /** The base of the API, ticker and web-page hosts. */
    public String baseUrl() {
        return "http://127.0.0.1:" + web.getPort();
    }

    public int port() {
        return web.getPort();
    }

    // ---- routing -------------------------------------------------------------------------

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Calls whose path starts with {@code pathPrefix} fail with HTTP 500, as a broken server's would; null mends them. */
    public void breakCalls(String pathPrefix) {
        broken = pathPrefix;
    }

    private MockResponse dispatch(RecordedRequest recorded) {
        String path = recorded.getRequestUrl() != null ? recorded.getRequestUrl().encodedPath() : recorded.getPath();
        String prefix = broken;
        if (prefix != null && path.startsWith(prefix)) {
            return new MockResponse().setResponseCode(500);
        }
        if ("/".equals(path) && "websocket".equalsIgnoreCase(recorded.getHeader("Upgrade"))) {
            return socket.upgrade();
        }
        // Of the routes that match, the one with the fewest variable segments wins, so
        // "/v1/ticker/asset" beats "/v1/ticker/{coin}" whatever the registration order.
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            Map<String, String> params = route.match(recorded.getMethod(), path);
            if (params != null && (best == null || route.variables < best.variables)) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return fail(404, "not found: " + recorded.getMethod() + " " + path).setResponseCode(404);
        }
        return best.handler.handle(new ExchangeRequest(this, recorded, bestParams));
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean rest;
        final Handler handler;
        final int variables;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.rest = pattern.endsWith("/**");
            String fixed = rest ? pattern.substring(0, pattern.length() - 3) : pattern;
            this.segments = fixed.split("/", -1);
            int count = rest ? 100 : 0;
            for (String s : segments) {
                if (s.startsWith("{")) {
                    count++;
                }
            }
            this.variables = count;
        }

        Map<String, String> match(String requestMethod, String path) {
            if (!method.equals(requestMethod)) {
                return null;
            }
            String[] parts = path.split("/", -1);
            if (rest ? parts.length <= segments.length : parts.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    if (parts[i].isEmpty()) {
                        return null;
                    }
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    // ---- envelope helpers ----------------------------------------------------------------

    static MockResponse ok(JsonElement data) {
        return envelope(0, "success", data);
    }

    static MockResponse fail(int code, String message) {
        return envelope(code, message, null);
    }

    static MockResponse envelope(int code, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ---- shared state (tests and endpoint groups) ----------------------------------------

    public Users users() {
        return users;
    }

    /** Every SMS and voice code sent, oldest first, as a phone would have received them. */
    public synchronized List<SmsOutbox.Sms> outbox() {
        return outbox.all();
    }

    /** The newest code sent to {@code to} ("+86 13800138000" or an e-mail address), or null. */
    public synchronized String lastCode(String to) {
        return outbox.lastCode(to);
    }

    SmsOutbox sms() {
        return outbox;
    }

    public Captchas captchas() {
        return captchas;
    }

    /** The balances of a user, created empty on first use. */
    public synchronized Wallet wallet(User user) {
        Wallet wallet = wallets.get(user.id);
        if (wallet == null) {
            wallet = new Wallet();
            wallets.put(user.id, wallet);
        }
        return wallet;
    }

    public synchronized Announcement publishAnnouncement(String title, String content) {
        Announcement a = new Announcement(nextId(), title, content, System.currentTimeMillis() / 1000);
        announcements.add(a);
        return a;
    }

    /** Published announcements, oldest first. */
    public synchronized List<Announcement> announcements() {
        return new ArrayList<>(announcements);
    }

    synchronized Announcement announcement(String id) {
        for (Announcement a : announcements) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Sets (or, with a null downloadUrl, clears) the update offered by GET /exchange/v1/app/setting/. */
    public synchronized void setUpgrade(String version, String build, String level, String desc, String downloadUrl) {
        app.setUpgrade(version, build, level, desc, downloadUrl);
    }

    /** Sets the splash ad: image url and its window in epoch seconds. */
    public synchronized void setAd(String adUrl, long startSeconds, long endSeconds) {
        app.setAd(adUrl, startSeconds, endSeconds);
    }

    /** What the app last reported for its push alias, or null. */
    public synchronized AppRoutes.Device device(String alias) {
        return app.device(alias);
    }

    /** Sets a market's price (adding the market, and its asset tab, if new). */
    public synchronized void setTickerPrice(String asset, String coin, String price) {
        tickers.setPrice(asset, coin, new BigDecimal(price));
    }

    /** The coins listed, with what each allows and its withdraw rates (tests may change them). */
    public AssetRoutes assets() {
        return assets;
    }

    /** The last price of a coin in CNY (CNY itself: 1), or null when it has no CNY market. */
    synchronized BigDecimal cnyPrice(String coin) {
        return "CNY".equals(coin) ? BigDecimal.ONE : tickers.price("CNY", coin);
    }

    /** Bank cards, CNY deposits and withdrawals (tests make bank transfers arrive here). */
    public CnyRoutes cny() {
        return cny;
    }

    /** Coin deposit addresses, deposits (tests make them arrive and confirm), withdrawals, saved addresses. */
    public CoinRoutes coins() {
        return coins;
    }

    /** The security centre's state beyond User: the uploaded pictures by key. */
    public SecurityRoutes security() {
        return security;
    }

    public SocketHub socket() {
        return socket;
    }

    /** The users' message centres. */
    public MessageRoutes messages() {
        return messages;
    }

    /** The users' orders and their fills. */
    public OrderRoutes orders() {
        return orders;
    }

    public static final class Announcement {
        public final String id;
        public final String title;
        public final String content;
        public final long auditTime;

        Announcement(String id, String title, String content, long auditTime) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.auditTime = auditTime;
        }

        /** The app's AnnouncementRes: announcement_id, announcement_langs {title, content}, audit_time. */
        JsonObject toJson() {
            JsonObject lang = new JsonObject();
            lang.addProperty("title", title);
            lang.addProperty("content", content);
            JsonObject json = new JsonObject();
            json.addProperty("announcement_id", id);
            json.add("announcement_langs", lang);
            json.addProperty("audit_time", auditTime);
            return json;
        }
    }
}
