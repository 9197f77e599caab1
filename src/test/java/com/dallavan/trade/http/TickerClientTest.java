/*
 * Robolectric test of TickerClient's two REST calls against the TestExchange server: the market
 * list and the tickers of one market. A price is set on the server first. Each Observable is then
 * subscribed and waited on until it delivers, and its first result is checked for code 0, a CNY
 * market and the BTC close price the server was given.
 */
package com.dallavan.trade.http;

import com.dallavan.trade.TestExchange;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.Ticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TickerClientTest {

    @Test
    public void loadsTheMarketsAndTheirTickers() {
        TestExchange.server().setTickerPrice("CNY", "BTC", "42000.00");
        List<HttpResult<List<String>>> assets = new ArrayList<>();
        TickerClient.getInstance().getTickerAsset().subscribe(assets::add);
        TestExchange.waitFor(() -> !assets.isEmpty());
        assertEquals(0, assets.get(0).getCode());
        assertTrue(assets.get(0).getData().contains("CNY"));

        List<HttpResult<List<Ticker>>> tickers = new ArrayList<>();
        TickerClient.getInstance().getTicker("CNY").subscribe(tickers::add);
        TestExchange.waitFor(() -> !tickers.isEmpty());
        Ticker btc = null;
        for (Ticker ticker : tickers.get(0).getData()) {
            if ("BTC".equals(ticker.getExchange())) {
                btc = ticker;
            }
        }
        // btc stays null if the response has no BTC entry, and the test then fails here with a
        // NullPointerException.
        assertEquals("42000.00", btc.getClose());
    }
}
