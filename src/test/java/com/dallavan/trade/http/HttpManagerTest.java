/*
 * Robolectric tests of HttpManager's socket against the TestExchange socket hub: authentication
 * after a login, which pushes reach the EventBus and in what order, and reconnects with growing
 * delays. Posted is registered on the EventBus around each test and records push method names and
 * IntValueHolder values in arrival order. The hub belongs to the shared server, so teardown brings
 * it back up and runs pending main looper work before the next test. Delays are read from the next
 * scheduled main looper task, and time moves by idleFor rather than real waiting.
 */
package com.dallavan.trade.http;

import android.os.Looper;
import android.os.SystemClock;

import com.dallavan.trade.TestExchange;
import com.dallavan.trade.model.websocket.WSPushResult;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import exchange.OrderRoutes;
import exchange.SocketHub;
import exchange.User;
import unnamed.IntValueHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /** What HttpManager posts on the EventBus, in order. */
    public static class Posted {
        /**
         * Guarded by the instance lock through the synchronized methods; tests read it only
         * through events().
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public synchronized void onPush(WSPushResult push) {
            // Only the push's method name is kept, so order checks compare names.
            events.add(push.getMethod());
        }

        @Subscribe
        public synchronized void onValue(IntValueHolder holder) {
            events.add(holder.getValue());
        }

        synchronized List<Object> events() {
            // A copy, so waitFor and assertions never iterate the list while a subscriber adds to
            // it.
            return new ArrayList<>(events);
        }
    }

    private final Posted posted = new Posted();
    /**
     * Connections, received frames and the upgrade count live on the shared server and carry over
     * between tests.
     */
    private final SocketHub hub = TestExchange.server().socket();

    @Before
    public void register() {
        EventBus.getDefault().register(posted);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(posted);
        // the socket stays up for the tests after this one: the host takes sockets again, and a reconnect still
        // waiting out its delay (2 minutes at most) goes now, before the main looper is cleared
        hub.setDown(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    /**
     * Identity comparison: the hub's connection holds the same User object the server handed out
     * at sign-in.
     */
    private boolean authenticatedAs(User user) {
        for (SocketHub.Connection c : hub.connections()) {
            if (c.user == user) {
                return true;
            }
        }
        return false;
    }

    /** A login as the login screens end it: new token in AppSession, then reset(). */
    private User logIn() {
        User user = TestExchange.signIn();
        // reset() makes HttpManager authenticate with the new token; the wait ends once the hub
        // lists a connection for that user.
        HttpManager.getInstance().reset();
        TestExchange.waitFor(() -> authenticatedAs(user));
        return user;
    }

    /**
     * Each value is added as its string form, so params("BTCCNY", 1) yields ["BTCCNY","1"].
     */
    private static JsonArray params(Object... values) {
        JsonArray array = new JsonArray();
        for (Object v : values) {
            array.add(String.valueOf(v));
        }
        return array;
    }

    @Test
    public void authenticatesAfterLoginAndPostsPushes() {
        User user = logIn();
        // Once the value 2 has been posted, the last frame the hub received is expected to be the
        // server.auth call carrying the current token.
        TestExchange.waitFor(() -> posted.events().contains(2));
        String auth = hub.received().get(hub.received().size() - 1);
        assertTrue(auth, auth.contains("\"server.auth\"") && auth.contains(com.dallavan.trade.AppSession.token));

        // Upgrade count before the pushes; the same count at the end means no push closed or
        // reopened the socket.
        int sockets = hub.upgrades();
        // a k-line push without an order subscription is dropped, and the socket stays up
        hub.publish("kline.update", params("BTCCNY", "1", "42000", "42100"));
        hub.publish("price.update", params("BTCCNY", "42100.5"));
        OrderRoutes orders = TestExchange.server().orders();
        // Placing an order of 1 at 42100 and filling 0.4 of it makes the server push an order
        // update to this user.
        orders.fill(orders.place(user, "BTCCNY", "buy", "limit", "42100", "1"), "42100", "0.4");
        TestExchange.waitFor(() -> posted.events().contains("order.update"));
        List<Object> events = posted.events();
        // The order update must be the very next event after the price update, so no other event
        // may come between them.
        assertEquals(events.toString(), events.indexOf("price.update") + 1, events.indexOf("order.update"));
        assertTrue(!events.contains("kline.update"));
        assertEquals(sockets, hub.upgrades());
    }

    @Test
    public void reconnectsWithAGrowingDelayAndAuthenticatesAgain() {
        User user = logIn();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int sockets = hub.upgrades();
        hub.setDown(true);
        // setDown makes the hub refuse new sockets and drop closes this user's open one, which
        // starts the reconnect loop.
        hub.drop(user);
        // the first retry goes at once and is refused; the next waits 10 s, then 20 s
        TestExchange.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() == 10000);
        // an auth refused by the dead socket meanwhile (a login, or connect()'s own when the refusal comes first)
        // adds no retry to the waiting one
        HttpManager.getInstance().reset();
        // Moving 10 s ahead runs the waiting retry, which is refused, so the next one is scheduled
        // 20 s ahead.
        looper.idleFor(Duration.ofSeconds(10));
        TestExchange.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() == 20000);
        // Two refused upgrades: the immediate retry and the one after 10 s; the reset added none.
        assertEquals(sockets + 2, hub.upgrades());

        hub.setDown(false);
        looper.idleFor(Duration.ofSeconds(20));
        TestExchange.waitFor(() -> authenticatedAs(user));
        // The third upgrade is the 20 s retry, accepted now that the hub is up, and it
        // authenticates the same user again.
        assertEquals(sockets + 3, hub.upgrades());
    }
}
