/*
 * Prepares the process at start-up. onCreate records the default locale and applies the saved
 * language, then initializes Fresco, JPush, the chart utilities, the stored account, the QR
 * scanner, Bugly and Realm, and turns on Stetho only for debuggable builds. initAccount moves the
 * decrypted token and a persisted udesk id into AppSession, and creates the id on first launch. A
 * lifecycle callback counts started activities and posts ExitAppEvent when none are left. The
 * Realm migration upgrades older schemas to version 3 one step at a time.
 */
package com.dallavan.trade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.github.mikephil.charting.utils.Utils;
import com.tencent.bugly.Bugly;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.JPushHelper;
import com.dallavan.trade.utils.LocaleUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import unnamed.LogSetup;
import unnamed.ProcessUtils;
import unnamed.ExitAppEvent;

public class TradeApplication extends MultiDexApplication {
    private static final String TAG = TradeApplication.class.getSimpleName();

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags, and both Stetho and WebView
     * debugging are gated on it.
     */
    private boolean isDebuggable() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initLocale() {
        // The default locale is captured before applySavedLanguage runs, so the Locale held here
        // is the one from before that call.
        AppSession.locale = Locale.getDefault();
        LocaleUtils.applySavedLanguage(this);
    }

    private void initAccount() {
        LogSetup.withTag(TAG).setLevel(Log.INFO);
        SharedPreferences pref = getSharedPreferences("account", Context.MODE_PRIVATE);
        String token = AppConfig.decrypt(this, pref.getString("token", ""));

        String udeskId = pref.getString("udesk_id", "");
        String jPushAlias = pref.getString("jpush", "");

        // The udesk id is created only once, as a random UUID, and then saved, so later launches
        // read the stored value and the id stays the same across restarts.
        if (TextUtils.isEmpty(udeskId)) {
            udeskId = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("udesk_id", udeskId);
            edit.apply();
        }
        // When no jpush value is stored, JPushHelper gets a fresh 32-character alias, which is a
        // random UUID with its four hyphens removed.
        if (TextUtils.isEmpty(jPushAlias)) {
            JPushHelper pushHelper = new JPushHelper(this);
            pushHelper.setAlias(UUID.randomUUID().toString().replace("-", ""));
        }
        AppSession.udeskId = udeskId;
        AppSession.setToken(token);

        AppConfig.uploadDeviceStatus(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.setAppContext(this);
        initLocale();
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        Utils.init(getApplicationContext());

        // JPush is already initialized by the time initAccount may set a push alias.
        initAccount();

        ZXingLibrary.initDisplayOpinion(getApplicationContext());

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        Realm.init(getApplicationContext());

        // Realm.init above must come first. This default configuration declares schema version 3,
        // and realmMigration upgrades any older file when it is opened.
        RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(3L).migration(realmMigration).build();
        Realm.setDefaultConfiguration(config);

        if (isDebuggable()) {
            Stetho.Initializer initializer = Stetho.newInitializerBuilder(this)
                    .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                    .enableWebKitInspector(RealmInspectorModulesProvider.builder(this).build())
                    .build();
            Stetho.initialize(initializer);
        }

        // Every step above runs in all cases. Lifecycle tracking, cookie sync, version loading and
        // WebView debugging run only when ProcessUtils.shouldSkipInit returns false.
        if (!ProcessUtils.shouldSkipInit(this)) {
            registerActivityLifecycleCallbacks(lifecycleCallbacks);

            AppConfig.syncCookies(this);

            AppConfig.loadVersionInfo(this);

            // setWebContentsDebuggingEnabled was added in API 19, hence the KITKAT check next to
            // the debuggable flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebuggable()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    // number of started activities; reaching zero means the app went to the background
    private int activityCount;
    private android.app.Application.ActivityLifecycleCallbacks lifecycleCallbacks = new android.app.Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            if (activityCount == 1) {
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the user switches screens, the new activity starts before the old one stops, so
            // the count goes 1, 2, 1 and no event fires. Pressing Home stops the last activity,
            // the count drops from 1 to 0, and ExitAppEvent is posted.
            activityCount--;
            if (activityCount == 0) {
                EventBus.getDefault().post(new ExitAppEvent());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Realm calls this when an opened file's version is below 3. Each block bumps oldVersion so
     * the steps chain: a version-1 file gets both changes, while a version-2 file gets only the
     * ExchangePair table.
     */
    RealmMigration realmMigration = (realm, oldVersion, newVersion) -> {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 1) {
            schema.get("AppSetting")
                    .addField("upgrade_build", String.class)
                    .addField("upgrade_version", String.class);
            oldVersion++;
        }
        if (oldVersion == 2) {
            // Going from version 2 to 3 creates the ExchangePair table with seven String fields.
            schema.create("ExchangePair")
                    .addField("buy_asset_type", String.class)
                    .addField("sell_asset_type", String.class)
                    .addField("sell_asset_type_places", String.class)
                    .addField("sell_symbol", String.class)
                    .addField("buy_symbol", String.class)
                    .addField("least_amount", String.class)
                    .addField("market", String.class);
            oldVersion++;
        }

    };

}
