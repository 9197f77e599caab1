/*
 * Holds app-wide static state and helpers: version info read from the package manager, a stored
 * application context, Keystore-backed string encryption, a push alias kept in the "account"
 * preferences, a network check, logout, and WebView cookie setup. setAppContext must run before
 * saveJpushAlias, getJpushAlias or uploadDeviceStatus, because they use appContext without a null
 * check. isNetworkAvailable returns false while appContext is null. logout clears the token from
 * preferences, AppSession and HttpManager, then wipes cookies. syncCookies wipes cookies and
 * writes the current token and language back for the web host.
 */
package com.dallavan.trade.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.http.HttpManager;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserDevice;

import unnamed.IntValueHolder;

public class AppConfig {
    public static final String TAG = AppConfig.class.getSimpleName();

    /**
     * These defaults stay in place until loadVersionInfo succeeds, and remain if it fails.
     */
    public static String versionCode = "1";
    public static String versionName = "";
    public static String versionTimeKey = "version_time";

    /**
     * Resolved once, when the class is first loaded, not on each use.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String appStorageDir = externalStorageDir + "/exchange/";

    /**
     * Sent as the lang cookie by syncCookies. It holds a full locale tag, unlike the bare language
     * code that getLanguage returns.
     */
    public static String language = "zh_Hans_CN";

    /**
     * Builds a new KeyStoreCipher and checks its key on every call. Any exception from the key
     * check or the encryption leaves the result as the empty string instead of propagating.
     */
    public static String encrypt(Context context, String text) {
        String encryptedText = "";
        try {
            KeyStoreCipher keyStoreCipher = new KeyStoreCipher(context);
            keyStoreCipher.checkKeyValidity();

            encryptedText = keyStoreCipher.encrypt(text);
        } catch (Exception ignored) {
        }

        return encryptedText;
    }

    /**
     * Mirrors encrypt: a failure in the key check or in decryption yields the empty string.
     */
    public static String decrypt(Context context, String encryptedText) {
        String visibleText = "";
        try {
            KeyStoreCipher keyStoreCipher = new KeyStoreCipher(context);
            keyStoreCipher.checkKeyValidity();

            visibleText = keyStoreCipher.decrypt(encryptedText);
        } catch (Exception ignored) {
        }

        return visibleText;
    }

    /**
     * Looks up the running package's own info. If the lookup throws, both fields keep their
     * previous values.
     */
    public static void loadVersionInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared by the methods that take no Context parameter. Lint's warning about a Context held in
     * a static field is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static void setAppContext(Context appContext) {
        AppConfig.appContext = appContext;
    }

    public static void saveJpushAlias(String alias) {
        // Writes to the same "account" file that logout uses. The alias survives logout, since
        // logout only overwrites token and pattern_pw.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("jpush", alias);
        editor.apply();
    }

    public static String getJpushAlias() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        // Returns "" when no alias has been saved. uploadDeviceStatus treats that as a reason to
        // send nothing.
        return sharedPreferences.getString("jpush", "");
    }

    /**
     * Does nothing until an alias has been stored. online true reports the device as online and
     * false as offline. The response and any error are ignored.
     */
    public static void uploadDeviceStatus(boolean online) {
        if (!TextUtils.isEmpty(getJpushAlias())) {
            UserDevice userDevice = new UserDevice();
            userDevice.setAlias(getJpushAlias());
            userDevice.setPhone_model(android.os.Build.MODEL);
            userDevice.setStatus(online ? "online" : "offline");
            ApiClient.getInstance().updateDevice(userDevice)
                    .subscribe(new BaseObserver<HttpResult>() {
                        public void handleResult(HttpResult result) {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onNext(HttpResult result) {
                            handleResult(result);
                        }
                    });
        }
    }

    /**
     * Both checks must pass. A network that is available but not yet connected gives false, and so
     * does having no active network.
     */
    public static boolean isNetworkAvailable() {
        if (appContext != null) {
            ConnectivityManager conn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable() && networkInfo.isConnected();
            }
        }
        return false;
    }

    public static String getLanguage(Context context) {
        // Returns only the language part of the current locale, for example "zh" for a Chinese
        // locale, with no region.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static Typeface loadFont(Context context) {
        // Creates a new Typeface from the bundled asset on every call, loaded through the
        // application context's asset manager.
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/FuturaMediumBT.ttf");
    }

    public static void logout(Context context) {
        // The event is posted before any token or session state is cleared.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntValueHolder(1));

        // clear token
        SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The token and pattern values are overwritten with "" rather than removed, so later reads
        // get "" instead of a default.
        editor.putString("token", "");
        editor.putString("pattern_pw", "");
        editor.apply();

        // Resets the in-memory session copies as well as the stored ones.
        AppSession.userInfo = null;
        AppSession.setToken("");
        HttpManager.getInstance().setAuthenticated(false);

        // clear all cookies
        clearCookies(context);
    }

    public static void syncCookies(Context context) {
        // Starts from an empty cookie store, so only the token and lang cookies set below are
        // present afterwards.
        clearCookies(context);
        // createInstance must run before the CookieSyncManager.getInstance call below, which
        // throws if no instance exists yet.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The host is read from the trade.web.url system property, with a built-in fallback when
        // the property is unset.
        String webHost = System.getProperty("trade.web.url", "m.exchange.example");
        // After logout the token is "", so this writes a cookie with an empty value.
        cookieManager.setCookie(webHost, "token=" + AppSession.token);
        cookieManager.setCookie(webHost, "lang=" + language);
        // Pushes the in-memory cookies to persistent storage.
        CookieSyncManager.getInstance().sync();
    }

    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager =CookieManager.getInstance();
        // Session cookies are removed first, then all remaining cookies, so nothing from an
        // earlier login is left.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }
}
