// Stands in for the exchange's servers (a server this machine can't have): the WebSocket host that
// HttpManager connects to. It records every frame the app sends and answers requests
// {"method", "params", "id"} with {"id", "result", "error"} through handlers registered by method;
// "server.auth" [token, client] is answered here with result {"status": "success"} for a known token.
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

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

    synchronized void closeAll() {
        for (Connection c : connections) {
            c.socket.close(1001, "server shutdown");
        }
        connections.clear();
    }

    WebSocketListener newListener() {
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
