/*
 * Checks that the page screen loads its URL with JavaScript enabled, copies the page title to the
 * activity, and switches to an error view on a failed load and back again on refresh.
 */
package com.dallavan.trade;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallavan.trade.security.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's WebView loads no page: these drive the callbacks the fragment installs, as the
 * WebView would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static CommonActivity open(String url) {
        // setup() takes the activity through create, start and resume, so the fragment has already
        // built its WebView and called loadUrl before the test inspects it.
        return Robolectric.buildActivity(CommonActivity.class,
                new Intent().putExtra("fragment_type", 554).putExtra("url", url)).setup().get();
    }

    private static WebView webView(CommonActivity activity) {
        // Only direct children of rl_root are searched, so a WebView nested deeper fails here.
        ViewGroup root = activity.findViewById(R.id.rl_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    @Test
    public void loadsTheUrlAndTakesThePageTitle() {
        String url = "http://127.0.0.1:" + TestExchange.server().port() + "/pages/agreement/term.html";
        CommonActivity activity = open(url);
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        // The shadow records the URL passed to loadUrl; nothing is fetched.
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(true, web.getSettings().getJavaScriptEnabled());

        // Calls the installed chrome client directly, as the WebView would once the page's title
        // arrived.
        shadow.getWebChromeClient().onReceivedTitle(web, "term");
        assertEquals("term", activity.getTitle().toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseRefreshReloads() {
        String url = "http://127.0.0.1:" + TestExchange.server().port() + "/pages/message/index.html?message_id=1";
        CommonActivity activity = open(url);
        WebView web = webView(activity);
        View errorView = activity.findViewById(R.id.web_error_view);
        assertEquals(View.GONE, errorView.getVisibility());

        // A load error reported to the installed client must hide the WebView and show the error
        // view.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, errorView.getVisibility());

        activity.findViewById(R.id.tv_refresh).performClick();
        // Exactly one reload: a single refresh tap makes a single call.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, errorView.getVisibility());
    }
}
