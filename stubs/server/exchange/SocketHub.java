// Stands in for the exchange's servers (a server this machine can't have): the WebSocket host that
// HttpManager connects to. It records every frame the app sends and answers requests
// {"method", "params", "id"} with {"id", "result", "error"} through handlers registered by method;
// "server.auth" [token, client] is answered here with result {"status": "success"} for a known token.
// Pushes {"method", "params", "id": null} go to every open socket (market data: publish) or to the
// sockets authenticated as one user (push). The host can be taken down (new sockets refused) and a
// user's sockets dropped, as a lost connection would.
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

public class SocketHub {

    /** Answers one request: returns the result, or throws SocketError for an error reply. */
    public interface MethodHandler {
        JsonElement handle(Connection connection, JsonArray params);
    }

    public static final class SocketError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        public SocketError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One open socket, and the account it authenticated as (null until server.auth succeeds). */
    public static final class Connection {
        final WebSocket socket;
        public User user;

        Connection(WebSocket socket) {
            this.socket = socket;
        }
    }

    private final ExchangeServer server;
    private final List<String> received = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private final Map<String, MethodHandler> handlers = new HashMap<>();
    private int upgrades;
    private boolean down;

    SocketHub(ExchangeServer server) {
        this.server = server;
        on("server.auth", (connection, params) -> {
            User user = params.size() > 0 && params.get(0).isJsonPrimitive()
                    ? server.users().byToken(params.get(0).getAsString()) : null;
            if (user == null) {
                throw new SocketError(401, "invalid token");
            }
            connection.user = user;
            JsonObject result = new JsonObject();
            result.addProperty("status", "success");
            return result;
        });
    }

    public synchronized void on(String method, MethodHandler handler) {
        handlers.put(method, handler);
    }

    /** Every text frame the app sent, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Open connections and their users. */
    public synchronized List<Connection> connections() {
        return new ArrayList<>(connections);
    }

    /** How many sockets the app has asked for (refused ones too). */
    public synchronized int upgrades() {
        return upgrades;
    }

    /** While down, the host refuses new sockets (HTTP 503). */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** Breaks the user's sockets without a close handshake, as a lost connection would. */
    public void drop(User user) {
        for (Connection c : connections()) {
            if (c.user == user) {
                // The server side has no call to cancel, and MockWebServer closes the connection
                // only once its reader returns: close the socket under the streams.
                try {
                    Field streams = RealWebSocket.class.getDeclaredField("streams");
                    streams.setAccessible(true);
                    ((RealWebSocket.Streams) streams.get(c.socket)).sink.close();
                } catch (ReflectiveOperationException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Sends a push to every open socket (market data: kline, depth, price, today). */
    public void publish(String method, JsonArray params) {
        for (Connection c : connections()) {
            c.socket.send(pushFrame(method, params));
        }
    }

    /** Sends a push to the sockets authenticated as the user (asset.update, order.update). */
    public void push(User user, String method, JsonArray params) {
        for (Connection c : connections()) {
            if (c.user == user) {
                c.socket.send(pushFrame(method, params));
            }
        }
    }

    private static String pushFrame(String method, JsonArray params) {
        JsonObject push = new JsonObject();
        push.addProperty("method", method);
        push.add("params", params);
        push.add("id", null);
        return ExchangeServer.GSON.toJson(push);
    }

    /** The answer to a socket request from the app: the upgrade, or 503 while down. */
    synchronized MockResponse upgrade() {
        upgrades++;
        return down ? new MockResponse().setResponseCode(503) : new MockResponse().withWebSocketUpgrade(newListener());
    }

    synchronized void closeAll() {
        for (Connection c : connections) {
            c.socket.close(1001, "server shutdown");
        }
        connections.clear();
    }

    private WebSocketListener newListener() {
        return new WebSocketListener() {
            private Connection connection;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (SocketHub.this) {
                    connection = new Connection(webSocket);
                    connections.add(connection);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                String reply;
                synchronized (server) {
                    synchronized (SocketHub.this) {
                        received.add(text);
                        reply = answer(connection, text);
                    }
                }
                if (reply != null) {
                    webSocket.send(reply);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                forget();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget();
            }

            private void forget() {
                synchronized (SocketHub.this) {
                    connections.remove(connection);
                }
            }
        };
    }

    /** The reply to a request frame, or null for a frame that is not a request. */
    private String answer(Connection connection, String text) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
        if (!request.has("method") || !request.has("id")) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.add("id", request.get("id"));
        MethodHandler handler = handlers.get(request.get("method").getAsString());
        JsonArray params = request.has("params") && request.get("params").isJsonArray()
                ? request.getAsJsonArray("params") : new JsonArray();
        try {
            if (handler == null) {
                throw new SocketError(404, "unknown method");
            }
            reply.add("result", handler.handle(connection, params));
            reply.add("error", null);
        } catch (SocketError e) {
            JsonObject status = new JsonObject();
            status.addProperty("status", "fail");
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            reply.add("result", status);
            reply.add("error", error);
        }
        return ExchangeServer.GSON.toJson(reply);
    }
}
