/*
 * Unlocks the app with a saved drawn pattern before MainActivity opens. onCreate loads the saved
 * pattern and account from the "account" preferences and registers the listener. A matching
 * pattern marks the session verified and opens MainActivity. Wrong or invalid patterns share a
 * budget of five attempts, and running out, or tapping either text link, logs out and opens
 * LoginActivity, with the saved account carried over unless the user chose to change accounts.
 */
package com.dallavan.trade.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.MainActivity;
import com.dallavan.trade.R;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.widget.patternlockview.view.PatternLockView;

import java.util.List;

import unnamed.PatternLockListener;

public class PatternPwLoginActivity extends Activity implements View.OnClickListener {

    private PatternLockView patternLockView;
    private TextView accountView;
    private TextView errorView;
    private String loginType;
    private String accountName;
    /**
     * Attempts left. Both failure paths use a pre-decrement before showing the count, so the
     * message reads 4, 3, 2, 1, and the fifth failure, reached when the count is 1, goes to the
     * login screen.
     */
    private int errorTime = 5;
    private String patternPw;

    private PatternLockListener patternListener = new PatternLockListener() {
        @Override
        public void onPatternComplete(List<Integer> pattern) {
            // Cell indices are joined as digits, so [0, 3, 6] becomes "036", the same form as the
            // stored pattern_pw.
            String password = patternToString(pattern);
            if (patternPw.equals(password)) {
                // Lets other screens know that the pattern check was passed in this session.
                AppSession.patternVerified = true;
                Intent mainActivity = new Intent(PatternPwLoginActivity.this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            } else {
                if (errorTime > 1) {
                    // A wrong but complete pattern is cleared; the onPatternError path below only
                    // updates the count.
                    patternLockView.clearPattern();
                    errorView.setText(String.format(getResources().getString(R.string.pattern_pw_error), --errorTime));
                } else {
                    goToLogin(true);
                }
            }
        }

        @Override
        public void onPatternError(String error) {
            if (errorTime > 1) {
                errorView.setText(String.format(getResources().getString(R.string.pattern_pw_error), --errorTime));
            } else {
                goToLogin(true);
            }
        }
    };

    @Nullable
    private String patternToString(List<Integer> pattern) {
        // Appends each index in drawing order with no separator.
        StringBuffer patternStringBuffer = new StringBuffer();
        for (Integer integer : pattern) {
            patternStringBuffer.append(integer);
        }
        return patternStringBuffer.toString();
    }

    /**
     * Missing preferences read as empty strings. The shown account is the saved account name (the
     * email or phone of the last login), since no profile is loaded on a cold start.
     */
    private void loadAccount() {
        SharedPreferences loginInfo = getSharedPreferences("account", Context.MODE_PRIVATE);
        patternPw = loginInfo.getString("pattern_pw", "");
        loginType = loginInfo.getString("login_type", "");
        accountName = loginInfo.getString("account_name", "");
        accountView.setText(accountName);
    }

    private void goToLogin(boolean saveAccount) {
        // Logs out before leaving, so the login screen starts with no session.
        AppConfig.logout(getApplicationContext());
        Intent loginActivity = new Intent(PatternPwLoginActivity.this, LoginActivity.class);
        if (saveAccount) {
            // Prefills the login screen with the saved account; for example, login_type "email"
            // selects the email tab there.
            loginActivity.putExtra("login_type", loginType);
            loginActivity.putExtra("account_name", accountName);
        }
        // Always set, so LoginActivity knows it was reached from the pattern lock.
        loginActivity.putExtra("from_pattern_pw", true);
        startActivity(loginActivity);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes Back, so the only ways out of this screen are a correct pattern or the
            // login screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_pw_login);

        accountView = findViewById(R.id.account_tv);
        findViewById(R.id.pw_login_tv).setOnClickListener(this);
        findViewById(R.id.change_account_tv).setOnClickListener(this);
        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.setPatternLockListener(patternListener);
        errorView = findViewById(R.id.error_tips);

        loadAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pw_login_tv:
                // Password login keeps the saved account.
                goToLogin(true);
                break;
            case R.id.change_account_tv:
                // Changing accounts opens the login screen with no prefilled account.
                goToLogin(false);
        }
    }
}
