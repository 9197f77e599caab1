/*
 * Keeps one process-wide web socket to the trading server, authenticates it with the session token
 * and turns its frames into EventBus posts. The first getInstance call opens the socket through
 * connect(), which also queues the auth request. Incoming text is split into pushes, which carry a
 * "method" field, and responses, which are routed by the numeric id of the request they answer.
 * Refused sends and socket failures both go to scheduleReconnect, which posts a delayed connect()
 * on the main thread, and a successful open resets the backoff. The auth flag, the order
 * subscription and the current user are shared between the socket callbacks and callers of auth()
 * and reset().
 */
package com.dallavan.trade.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dallavan.trade.AppSession;
import com.dallavan.trade.model.WSResponse;
import com.dallavan.trade.model.websocket.FinishOrderResult;
import com.dallavan.trade.model.websocket.NoPendingOrderResult;
import com.dallavan.trade.model.websocket.WSPushResult;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntValueHolder;

public class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();

    private OkHttpClient client;
    private Request request;
    /**
     * Replaced on every connect(); sendMessage always writes to the most recent socket.
     */
    private WebSocket webSocket;
    /**
     * Reconnects scheduled since the last successful open; each one adds 10 seconds to the next
     * delay.
     */
    private int reconnectCount = 0;
    private boolean manuallyClosed = false;
    /**
     * Set from the second param of each price.update push.
     */
    private double lastPrice = 0;
    /**
     * True once the order subscription response (id 12) reported success; reset() clears it.
     */
    private boolean orderSubscribed;
    /**
     * The token that was current when that subscription response arrived.
     */
    private String subscribedUser;
    private String currentUser;

    /**
     * Set while reconnectTask is posted but has not yet run; read and written under this object's
     * lock, which scheduleReconnect also holds.
     */
    private boolean reconnectPending;
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (HttpManager.this) {
                reconnectPending = false;
            }
            // The flag is cleared before connecting, so a failure of the new socket can schedule
            // the next attempt.
            connect();
        }
    };
    /**
     * Bound to the main looper, so reconnects run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance, and with it the first connection, is created only when
         * getInstance is first called.
         */
        private final static HttpManager INSTANCE = new HttpManager();
    }

    private HttpManager() {
        connect();
    }

    public static HttpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void sendMessage(String json) {
        // send returns false when the socket can no longer take frames, and that is treated as a
        // lost connection.
        if (!webSocket.send(json)) {
            scheduleReconnect();
        }
    }

    private void connect() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtils.logDebug(TAG, message));
        // Each connect builds a new client; the logging interceptor sends request logs to LogUtils
        // at debug level.
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        request = new Request.Builder()
                .url(System.getProperty("trade.socket.url", "wss://socket.exchange.example"))
                .build();

        webSocket = client.newWebSocket(request, socketListener);
        client.dispatcher().executorService().shutdown();
        // OkHttp queues frames sent before the handshake completes, so the auth request goes out
        // as soon as the socket opens.
        auth();
    }

    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // A successful open brings the next reconnect delay back to zero.
            resetReconnect();
            super.onOpen(webSocket, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            LogUtils.logError(TAG, text);
            boolean containsMethod;
            try {
                // Text that is not a JSON object counts as having no method and is handled as a
                // response.
                JSONObject jsonObject = new JSONObject(text);
                containsMethod = jsonObject.has("method");
            } catch (JSONException e) {
                containsMethod = false;
                LogUtils.logDebug(TAG, e.getMessage());
            }

            Gson gson = new Gson();
            if (containsMethod) {
                WSPushResult wsPushResult = gson.fromJson(text, WSPushResult.class);
                String method = wsPushResult.getMethod();
                // Methods not listed keep -1, and nothing is posted for them.
                int updateType = -1;
                switch (method) {
                    case "kline.update":
                        updateType = 0;
                        break;
                    case "depth.update":
                        updateType = 1;
                        break;
                    case "price.update":
                        updateType = 2;
                        break;
                    case "today.update":
                        updateType = 3;
                        break;
                    case "asset.update":
                        updateType = 4;
                        break;
                    case "order.update":
                        updateType = 5;
                        break;
                }

                switch (updateType) {
                    case 0:
                        // Kline pushes are passed on only while the order subscription is active
                        // and was made for the user the socket now speaks for. After a login
                        // switch, reset() clears orderSubscribed until the new subscription
                        // response arrives.
                        if (currentUser.equals(subscribedUser) && orderSubscribed) {
                            EventBus.getDefault().post(wsPushResult);
                        }
                        break;
                    case 1:
                        EventBus.getDefault().post(wsPushResult);
                        break;
                    case 2:
                        // Parses the price from params[1], which is read as a string, then falls
                        // through to post the push the same way as today and asset updates.
                        lastPrice = Double.valueOf((String) wsPushResult.getParams().get(1));
                    case 3:
                    case 4:
                        EventBus.getDefault().post(wsPushResult);
                        break;
                    case 5:
                        EventBus.getDefault().post(wsPushResult);

                }

            } else {
                WSResponse wsResponse = gson.fromJson(text, WSResponse.class);
                // Ids not listed here are dropped.
                switch (wsResponse.getId()) {
                    case 2:
                        try {
                            // The result is serialized again and read as a JsonObject. A missing
                            // status or a result that is not an object throws and is only logged,
                            // which leaves the auth flag unchanged.
                            JsonObject auth = gson.fromJson(gson.toJson(wsResponse.getResult()),
                                    JsonObject.class);
                            boolean authenticated = "success".equals(auth.get("status").getAsString());
                            if (authenticated) {
                                HttpManager.this.authenticated = true;
                                // Listeners learn of a successful auth through an IntValueHolder
                                // holding 2, the id of the auth request.
                                EventBus.getDefault().post(new IntValueHolder(2));
                            } else {
                                HttpManager.this.authenticated = false;
                            }
                        } catch (Exception e) {
                            LogUtils.logDebug(TAG, e.getMessage());
                        }
                        break;
                    case 4:
                        // Posted as the raw frame text rather than a parsed object.
                        EventBus.getDefault().post(text);
                        break;
                    case 6:
                        try {
                            NoPendingOrderResult noPendingOrderResult =
                                    gson.fromJson(gson.toJson(wsResponse.getResult()), NoPendingOrderResult
                                            .class);
                            EventBus.getDefault().post(noPendingOrderResult);
                        } catch (Exception e) {
                            LogUtils.logDebug(TAG, e.getMessage());
                        }
                        break;
                    case 8:
                        try {
                            FinishOrderResult finishOrderResult =
                                    gson.fromJson(gson.toJson(wsResponse.getResult()), FinishOrderResult.class);
                            EventBus.getDefault().post(finishOrderResult);
                        } catch (Exception e) {
                            LogUtils.logDebug(TAG, e.getMessage());
                        }
                        break;
                    case 12:
                        try {
                            JsonObject orderSubscribeStatus = gson.fromJson(gson.toJson(wsResponse.getResult()),
                                    JsonObject.class);
                            // Any status other than success clears the subscription flag.
                            HttpManager.this.orderSubscribed = "success".equals(orderSubscribeStatus.get("status").getAsString());
                            // The subscription belongs to the user the socket speaks for now.
                            HttpManager.this.subscribedUser = currentUser;
                        } catch (Exception e) {
                            LogUtils.logDebug(TAG, e.getMessage());
                        }
                        break;
                    case 13:
                        // Ids 13 and 16 post the whole WSResponse.
                        EventBus.getDefault().post(wsResponse);
                        break;
                    case 16:
                        EventBus.getDefault().post(wsResponse);
                        break;
                }

            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // Only failures schedule a reconnect; a normal close does not.
            scheduleReconnect();
        }
    };

    private void resetReconnect() {
        // Called on every successful open.
        reconnectCount = 0;
        manuallyClosed = false;
    }

    // Waits 10 seconds longer on every attempt, at most 2 minutes. One attempt waits at a time: a
    // socket that fails before connect() sends its auth is reported twice (onFailure and the
    // refused send), and would otherwise be retried twice.
    private synchronized void scheduleReconnect() {
        long maxPeriod = 2 * 60 * 1000;
        // With no network, nothing is scheduled and the count does not advance.
        if (AppConfig.isNetworkAvailable()) {
            if (!manuallyClosed && !reconnectPending) {
                // Delays run 0, 10 s, 20 s and so on. Count 12 gives exactly 120000 ms, and every
                // later attempt is capped at that value.
                long period = reconnectCount * 10 * 1000;
                handler.postDelayed(reconnectTask, period <= maxPeriod ? period : maxPeriod);
                reconnectCount++;
                reconnectPending = true;
            }
        }
    }

    private boolean authenticated = false;

    /**
     * Sets the flag directly, without waiting for an id 2 response.
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * After a login: forgets the previous user's login state (auth flag and order subscription)
     * and authenticates the socket again with the new AppSession.token.
     */
    public void reset() {
        authenticated = false;
        orderSubscribed = false;
        auth();
    }

    public void auth() {
        // The user this socket speaks for ("" while logged out); kline pushes compare it with
        // the user of the order subscription.
        currentUser = AppSession.token;
        // While logged out, the socket stays unauthenticated and nothing is sent.
        if (TextUtils.isEmpty(AppSession.token)) {
            return;
        }

        // Builds {"method":"server.auth","params":[token,"Android"+versionCode],"id":2}; id 2 is
        // the case the response branch checks for.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "server.auth");
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(AppSession.token);
        jsonArray.add("Android" + AppConfig.versionCode);
        jsonObject.add("params", jsonArray);
        jsonObject.addProperty("id", 2);
        sendMessage(jsonObject.toString());
    }
}
