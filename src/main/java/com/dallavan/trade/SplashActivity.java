/*
 * Shows a splash screen, optionally with an ad image taken from the AppSetting that MainActivity
 * saved to Realm. After a delay it opens either the pattern lock screen or MainActivity and
 * finishes. The delay is 500 ms, raised to 3000 ms when the ad URL and both time bounds are set
 * and the current time falls strictly inside that window.
 */
package com.dallavan.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallavan.trade.login.PatternPwLoginActivity;
import com.dallavan.trade.model.AppSetting;
import com.dallavan.trade.utils.LocaleUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {
    /**
     * Default wait in milliseconds; onCreate raises it to 3000 only while an ad is being shown.
     */
    private int delayMillis = 500;
    private Realm realm;
    private SimpleDraweeView adImage;
    // Removed at destroy, so a splash left before its delay opens nothing.
    private Runnable openNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LocaleUtils.applySavedLanguage(this);
        realm = Realm.getDefaultInstance();
        adImage = findViewById(R.id.iv_ad);
        // On a first run nothing is stored yet, so no ad is shown and the delay stays at 500.
        RealmResults<AppSetting> settings = realm.where(AppSetting.class).findAll();
        if (settings != null && settings.size() > 0) {
            AppSetting setting = settings.get(0);
            if (!TextUtils.isEmpty(setting.getAd_url()) && !TextUtils.isEmpty(setting.getAd_start_time())
                    && !TextUtils.isEmpty(setting.getAd_end_time())) {
                // The bounds are stored in seconds and scaled to milliseconds, so "120" becomes
                // 120000.
                long startTime = Long.valueOf(setting.getAd_start_time()) * 1000;
                long endTime = Long.valueOf(setting.getAd_end_time()) * 1000;
                long nowTime = Calendar.getInstance().getTimeInMillis();
                // Both comparisons are strict, so a current time exactly equal to either bound
                // shows no ad.
                if (nowTime > startTime && nowTime < endTime) {
                    delayMillis = 3000;
                    adImage.setImageURI(setting.getAd_url());
                }
            }
        }
        // The Runnable is posted on the rl view and kept in openNext so that onDestroy can remove
        // it from the same view.
        findViewById(R.id.rl).postDelayed(openNext = new Runnable() {
            @Override
            public void run() {
                // A saved pattern lock guards the cold start: its screen opens MainActivity on a match.
                boolean patternSet = !TextUtils.isEmpty(getSharedPreferences("account", MODE_PRIVATE).getString("pattern_pw", ""));
                Intent intent = new Intent(SplashActivity.this, patternSet ? PatternPwLoginActivity.class : MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // Pending navigation is cancelled before Realm is closed.
        findViewById(R.id.rl).removeCallbacks(openNext);
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }
}
