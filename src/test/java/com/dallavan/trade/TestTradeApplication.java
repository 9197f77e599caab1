/*
 * Prepares the application for the JVM host around the normal startup.
 */
package com.dallavan.trade;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric creates this in place of TradeApplication (the manifest's application, with "Test" before its name): the
 * exchange stand-in is started before the app's clients are built, and Fresco's native loader is put in its test mode,
 * since the host has no native libraries. The app's base URLs are JVM-wide system properties, while each Robolectric
 * sandbox (a test with another graphics mode gets its own) has its own stand-in: each test points them at its own. The
 * host sends no connectivity broadcast, which a phone keeps sticky for receivers registered later (the quotes page loads
 * its tabs on it), so it is sent here.
 */
public class TestTradeApplication extends TradeApplication {
    @Override
    public void onCreate() {
        // This runs before super.onCreate so that no client reads a base URL until it points at
        // this sandbox's server.
        TestExchange.server().pointAppHere();
        SoLoader.setInTestMode();
        super.onCreate();
        // The broadcast is sent only after super.onCreate has finished its setup.
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
