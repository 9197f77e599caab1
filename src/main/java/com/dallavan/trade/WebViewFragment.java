/*
 * Shows one web page. The URL arrives as a fragment argument. onCreateView creates a WebView in
 * code, enables JavaScript and DOM storage, and loads the URL. Page titles become the activity
 * title. A load error hides the WebView behind WebErrorView, whose refresh action reloads the page
 * and swaps the two views back. onDestroy detaches the WebView and destroys it.
 */
package com.dallavan.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallavan.trade.widget.WebErrorView;

public class WebViewFragment extends Fragment {
    private WebView webView;
    private WebErrorView errorView;
    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arg = new Bundle();
        arg.putString("url", url);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_webview, container, false);

        RelativeLayout rl_root = view.findViewById(R.id.rl_root);

        // The WebView is built in code and sized to fill rl_root, and onDestroy removes it from
        // this parent before destroying it.
        webView = new WebView(getContext());
        rl_root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        errorView = view.findViewById(R.id.web_error_view);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty or null titles are skipped, so the activity keeps its previous title.
                if (!TextUtils.isEmpty(title)) {
                    getActivity().setTitle(title);
                }
            }
        });
        CookieManager.getInstance();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported error hides the page with GONE and shows errorView in its place.
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
        errorView.setRefreshListener(() -> {
            // The reload starts before the views swap, so the WebView is visible while it loads. A
            // failed reload hides it again through onReceivedError.
            webView.reload();
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        });
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onDestroy() {
        ViewParent viewParent = webView.getParent();
        // getParent may already be null, so the removal is guarded. The view is detached before
        // destroy is called.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }
}
