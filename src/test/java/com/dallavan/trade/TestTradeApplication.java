package com.dallavan.trade;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric creates this in place of TradeApplication (the manifest's application, with "Test" before its name): the
 * exchange stand-in is started before the app's clients are built, and Fresco's native loader is put in its test mode,
 * since the host has no native libraries.
 */
public class TestTradeApplication extends TradeApplication {
    @Override
    public void onCreate() {
        TestExchange.server();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
