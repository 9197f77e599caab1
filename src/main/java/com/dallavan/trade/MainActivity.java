/*
 * Runs the trade home screen. onCreate shows QuotesFragment in the content container, opens a
 * Realm instance, and starts two ApiClient requests whose callbacks update this activity. The
 * announcement request shows the latest announcement's title in a banner unless its id is empty or
 * already marked read in the "announce" preferences; closing or tapping the banner marks it read.
 * The settings request offers an update dialog at most once a week per upgrade version and always
 * replaces the stored AppSetting in Realm, which SplashActivity reads on a later launch to decide
 * whether to show its ad.
 */
package com.dallavan.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.homepage.mainpage.QuotesFragment;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.AnnouncementRes;
import com.dallavan.trade.model.AppSetting;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.FragmentHelper;
import com.dallavan.trade.utils.LocaleUtils;

import io.realm.Realm;

import unnamed.StatusBarHelper;
import unnamed.PageTracker;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Opened in onCreate; saveAppSetting writes through it when the settings response arrives.
     */
    private Realm realm;
    private ImageView closeButton;
    private View announceView;
    private TextView announceText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LocaleUtils.applySavedLanguage(this);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.colorAccent), 0);
        FragmentHelper.replace(getSupportFragmentManager(), new QuotesFragment(), R.id.content_fragment);
        // Must be open before checkAppUpdate runs, because its onNext callback writes through this
        // instance.
        realm = Realm.getDefaultInstance();
        announceView = findViewById(R.id.rl_announce);
        announceText = findViewById(R.id.tv_announce);
        closeButton = findViewById(R.id.iv_close_announce);
        loadAnnouncement();
        checkAppUpdate();
    }

    private void checkAppUpdate() {
        ApiClient.getInstance().getAppSetting().subscribe(new BaseObserver<AppSetting>() {
            @Override
            public void onNext(AppSetting appSetting) {
                // The dialog needs a non-empty download URL, but the setting is saved either way.
                if (!TextUtils.isEmpty(appSetting.getDownload_url())) {
                    showUpdateDialog(appSetting);
                }
                saveAppSetting(appSetting);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    private void showUpdateDialog(final AppSetting appSetting) {
        // Upgrade version strings are used as keys in the "account" file, the same file that holds
        // the "pattern_pw" entry SplashActivity reads.
        SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
        // A version never seen before reads as 0, so its dialog shows at once; if it was shown at
        // time T, a check at T plus 3 days gives a gap under WEEK_IN_MILLIS and is skipped, while
        // T plus 7 days shows it again.
        long lastTipTime = sp.getLong(appSetting.getUpgrade_version(), 0);
        long nowTime = System.currentTimeMillis();
        // remind at most once a week per version
        if (nowTime - lastTipTime >= DateUtils.WEEK_IN_MILLIS) {
            // The time is stored before the dialog appears, so cancelling still counts as this
            // week's reminder.
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(appSetting.getUpgrade_version(), nowTime);
            editor.apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(appSetting.getUpgrade_version() + getString(R.string.update_reminder));
            builder.setMessage(appSetting.getUpgrade_desc());
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUrl(appSetting.getDownload_url());
                }
            });
            builder.show();
        }
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void loadAnnouncement() {
        ApiClient.getInstance().getAnnouncementLatest().subscribe(new BaseObserver<AnnouncementRes>() {
            @Override
            public void onNext(AnnouncementRes res) {
                // An empty id hides the banner as well, since there is no key to mark it read
                // under.
                if (TextUtils.isEmpty(res.getAnnouncement_id()) || isAnnounceRead(res.getAnnouncement_id())) {
                    announceView.setVisibility(View.GONE);
                } else {
                    announceView.setVisibility(View.VISIBLE);
                    announceText.setText(res.getAnnouncement_langs().getTitle());
                    // Both listeners are set again on every response and capture that response's
                    // res.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAnnounceRead(res.getAnnouncement_id());
                            announceView.setVisibility(View.GONE);
                        }
                    });
                    announceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, CommonActivity.class);
                            // The base URL comes from the trade.web.url system property, with a
                            // built-in fallback, and the announcement id is appended as a query
                            // parameter.
                            intent.putExtra("url", System.getProperty("trade.web.url", "https://m.exchange.example")
                                    + "/pages/bulletin/index.html?announcement_id="
                                    + res.getAnnouncement_id());
                            intent.putExtra("fragment_type", 554);
                            startActivity(intent);
                            // The id is marked read after the page opens, but the banner is not
                            // hidden here; it stays visible until a later loadAnnouncement call
                            // sees the id as read.
                            markAnnounceRead(res.getAnnouncement_id());
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure hides the banner instead of leaving the layout's default visibility.
                announceView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        // PageTracker runs before super.onPause(), mirroring onResume, where it runs after
        // super.onResume().
        PageTracker.onPause(this);
        super.onPause();
    }

    private void saveAppSetting(final AppSetting appSetting) {
        // Deleting every AppSetting before copying the new one leaves only the latest setting,
        // which is what SplashActivity's get(0) reads.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(AppSetting.class);
                realm.copyToRealm(appSetting);
            }
        });

    }

    /**
     * Stores true under the announcement id; no shown code ever clears it, so a read announcement
     * stays hidden.
     */
    private void markAnnounceRead(String announcementId) {
        SharedPreferences sp = getSharedPreferences("announce", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(announcementId, true);
        editor.apply();
    }

    /**
     * Defaults to false, so an id not yet stored counts as unread.
     */
    private boolean isAnnounceRead(String announcementId) {
        SharedPreferences sp = getSharedPreferences("announce", MODE_PRIVATE);
        return sp.getBoolean(announcementId, false);
    }
}
