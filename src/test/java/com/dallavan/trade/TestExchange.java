/*
 * Shares one started exchange server across a Robolectric sandbox's tests, because static fields
 * exist once per class loader, and creates signed-in accounts on it. Tests use it to wait for
 * callbacks that network threads post to the main looper, to run a request whose answers arrive
 * after its screen is gone, and to fetch pages with the app's cookies.
 */
package com.dallavan.trade;

import android.os.Looper;
import android.webkit.CookieManager;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import exchange.ExchangeServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import exchange.User;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One exchange stand-in for the whole test run (the app's clients keep the base URL they were built
 * with), and a wait that lets the main looper deliver what the network threads post to it.
 */
public class TestExchange {
    private static ExchangeServer server;

    /**
     * Synchronized so concurrent first calls start only one server. A start failure is rethrown
     * unchecked, so callers such as onCreate need no throws clause.
     */
    public static synchronized ExchangeServer server() {
        if (server == null) {
            server = new ExchangeServer();
            try {
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    private static int phones;

    /**
     * A new account on the stand-in (phone +86 139..., login password "Passw0rd!"), signed in as the app keeps a session:
     * its token in AppSession.
     */
    public static User signIn() {
        User user;
        synchronized (TestExchange.class) {
            // The class lock keeps phone numbers distinct, and %08d pads the counter: the first
            // account gets 13900000001, the second 13900000002.
            user = server().users().addPhone("86", String.format("139%08d", ++phones), "Passw0rd!");
        }
        // The session holds a single token, so the app uses whichever account signed in last.
        AppSession.setToken(server().users().issueToken(user));
        return user;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each round so posted callbacks run. The
        // final idle and check let a condition that is met right at the deadline still pass.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /**
     * Makes the request with the app's network calls done in place, so that their answers wait on the main looper, then
     * leaves the screen, delivers the answers (and those of the calls they make) and fails with what they threw: on a
     * phone, the app would have crashed.
     */
    public static void leaveBeforeTheAnswer(Runnable request, Runnable leave) {
        List<Throwable> thrown = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(thrown::add);
        // With trampoline in place of the io scheduler, work subscribed on io runs at once on the
        // test thread. The reset in finally restores real threads for later tests, even when the
        // request throws.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            request.run();
            leave.run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.reset();
        }
        if (!thrown.isEmpty()) {
            throw new AssertionError("an answer reached the screen after it was left", thrown.get(0));
        }
    }

    /** A web page as the page screen's WebView loads it: with the cookies the app set for its host. */
    public static String page(String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.header("Cookie", cookies);
        }
        // A fresh client sends the request synchronously and returns, for example, "200 " followed
        // by the body, so one string carries both status and content.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }
}
