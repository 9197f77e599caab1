/*
 * Security centre screen that lists the account's phone, email, trading password and identity
 * status along with the local pattern lock, and opens each setup screen through CommonActivity
 * with a fragment_type extra. Every onResume reloads the profile from the server into AppSession,
 * rewrites the status texts after a successful reply, and re-reads the pattern from the "account"
 * preferences. Turning the pattern off goes through a verification screen first, and the stored
 * pattern is cleared only when that screen returns RESULT_OK for request 260. An EventBus
 * subscription, registered in onCreate and removed in onDestroy, lets an event close the screen.
 */
package com.dallavan.trade.security;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.IntValueHolder;

public class SecurityActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = SecurityActivity.class.getSimpleName();

    private TextView bindedEmailTv;
    private TextView nameVerifiedStatusTv;
    private TextView capitalPwStatusTv;
    private TextView bindedPhoneTv;
    private Switch patternPwSwitch;
    private RelativeLayout modifyPatternPwRl;
    private RelativeLayout bindEmailRl;
    /**
     * Assigned in refreshPatternSwitch, which onCreate calls, so it is set before onActivityResult
     * can use it.
     */
    private SharedPreferences prefs;

    /**
     * Runs on first show and each time a setup screen returns, so the statuses and the switch
     * reflect changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
        refreshPatternSwitch();
    }

    /**
     * Delivered before onResume, so the refreshPatternSwitch that follows already sees the cleared
     * pattern and leaves the switch off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pattern verified for switching it off: clear the stored pattern
        if (requestCode == 260 && resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pattern_pw", "");
            editor.apply();
            // refreshPatternSwitch only ever shows this row, so this is the one place it gets
            // hidden.
            modifyPatternPwRl.setVisibility(View.GONE);
        }
    }


    /**
     * A reply with a non-zero code is ignored, leaving the texts and AppSession as they were; a
     * zero code replaces the cached profile and redraws the statuses.
     */
    private void loadUserInfo() {

        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver() {
            @Override
            public void onNext(Object result) {
                onUserInfoResult((HttpResult<UserInfo>) result);
            }

            public void onUserInfoResult(HttpResult<UserInfo> result) {
                if (result.getCode() != 0) return;

                AppSession.setUserInfo(result.getData());
                refreshAccountStatus();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * Shows a message with a single acknowledge button that only closes the dialog.
     */
    private void showMessageDialog(int stringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SecurityActivity.this);
        builder.setMessage(stringId);
        builder.setNeutralButton(R.string.i_know, (dialogInterface, i) -> {
        });
        builder.show();
    }

    /**
     * Expects AppSession.userInfo to be set, which loadUserInfo does just before calling it.
     */
    private void refreshAccountStatus() {
        if (TextUtils.isEmpty(AppSession.userInfo.getMobile())) {
            bindedPhoneTv.setText(R.string.unbinded_phone);
        } else {
            bindedPhoneTv.setText(AppSession.userInfo.getMobile());
        }

        // The literal "None" counts as no email. An unbound email row opens the explanation
        // dialog, while a bound one is disabled.
        if (TextUtils.isEmpty(AppSession.userInfo.getEmail()) || TextUtils.equals("None", AppSession.userInfo.getEmail())) {
            bindedEmailTv.setText(R.string.unbinded_email);
            bindEmailRl.setOnClickListener(this);
        } else {
            bindEmailRl.setEnabled(false);
            bindedEmailTv.setText(AppSession.userInfo.getEmail());
        }

        if (AppSession.userInfo.isHas_trade_password()) {
            capitalPwStatusTv.setText(R.string.reset);
        } else {
            capitalPwStatusTv.setText(R.string.setting);
        }

        // Senior identity comes first; otherwise a stored id_name reads as primary, and having
        // neither reads as not verified.
        if (AppSession.userInfo.isHas_senior_identity()) {
            nameVerifiedStatusTv.setText(R.string.senior);
        } else if (!TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
            nameVerifiedStatusTv.setText(R.string.primary);
        } else {
            nameVerifiedStatusTv.setText(R.string.has_not_verified);
        }
    }

    /**
     * Called from onCreate and every onResume, so the preferences are read fresh each time.
     */
    private void refreshPatternSwitch() {
        prefs = getSharedPreferences("account", Context.MODE_PRIVATE);
        String pw = prefs.getString("pattern_pw", "");

        // The listener is removed while the state is restored from the preferences, so setting the
        // checked state does not open a setup or verification screen.
        patternPwSwitch.setOnCheckedChangeListener(null);
        if (!TextUtils.isEmpty(pw)) {
            patternPwSwitch.setChecked(true);
            modifyPatternPwRl.setVisibility(View.VISIBLE);
        } else {
            patternPwSwitch.setChecked(false);
        }

        // Only user toggles reach this listener. Turning the switch off starts verification with
        // verify_pattern_type 0 for result 260; if that is cancelled, the pattern stays stored and
        // the next onResume checks the switch again.
        patternPwSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Intent intent = new Intent(SecurityActivity.this, CommonActivity.class);
                intent.putExtra("fragment_type", 531);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("fragment_type", 532);
                intent.putExtra("verify_pattern_type", 0);
                startActivityForResult(intent, 260);
            }
        });
    }

    /**
     * EventBus calls this for each posted IntValueHolder while the activity is registered; only
     * the value 1 closes this screen.
     */
    @Subscribe
    public void onExitLogin(IntValueHolder intValueHolder) {
        if (intValueHolder.getValue() == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Registered here and unregistered in onDestroy, so the subscription spans the whole
        // activity lifetime.
        EventBus.getDefault().register(this);
        setTitle(R.string.security_center);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        findViewById(R.id.bind_phone_rl).setOnClickListener(this);
        findViewById(R.id.login_password_rl).setOnClickListener(this);
        findViewById(R.id.capital_password_rl).setOnClickListener(this);
        findViewById(R.id.name_verified_rl).setOnClickListener(this);

        bindEmailRl = findViewById(R.id.bind_email_rl);
        nameVerifiedStatusTv = findViewById(R.id.name_verified_status);
        capitalPwStatusTv = findViewById(R.id.capital_pw_status_tv);
        bindedPhoneTv = findViewById(R.id.binded_phone_tv);
        bindedEmailTv = findViewById(R.id.binded_email);
        patternPwSwitch = findViewById(R.id.pattern_pw_switch);

        modifyPatternPwRl = findViewById(R.id.modify_pattern_pw_rl);
        modifyPatternPwRl.setOnClickListener(this);

        // Called here so the pattern state shows before the first onResume; the profile statuses
        // wait for loadUserInfo.
        refreshPatternSwitch();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The up arrow finishes the activity; super is still called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // On a fresh start the token is restored but the profile is not: the rows that read it
        // (and the screens they open) wait until loadUserInfo has stored it.
        if (AppSession.userInfo == null && view.getId() != R.id.modify_pattern_pw_rl) {
            return;
        }
        switch (view.getId()) {
            // One fragment_type is used when the account has neither a mobile number nor a protect
            // type, and another otherwise.
            case R.id.bind_phone_rl:
                Intent bindIntent = new Intent(this, CommonActivity.class);
                if (TextUtils.isEmpty(AppSession.userInfo.getMobile())
                        && TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    bindIntent.putExtra("fragment_type", 564);
                } else {
                    bindIntent.putExtra("fragment_type", 512);
                }
                startActivity(bindIntent);
                break;
            case R.id.login_password_rl:
                Intent changePwIntent = new Intent(this, CommonActivity.class);
                changePwIntent.putExtra("fragment_type", 515);
                startActivity(changePwIntent);
                break;
            case R.id.capital_password_rl:
                // Without a verified name and a protect type, go through the verification guide first
                if (TextUtils.isEmpty(AppSession.userInfo.getId_name())
                        || TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    Intent intent = new Intent(SecurityActivity.this, CommonActivity.class);
                    intent.putExtra("fragment_type", 560);
                    intent.putExtra("nee_verify_type", 5);
                    startActivity(intent);
                } else {
                    Intent capitalPwIntent = new Intent(this, CommonActivity.class);
                    capitalPwIntent.putExtra("fragment_type", 516);
                    startActivity(capitalPwIntent);
                }
                break;
            // Opens one screen when no name is stored and another when one is.
            case R.id.name_verified_rl:
                Intent nameIntent = new Intent(this, CommonActivity.class);
                if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
                    nameIntent.putExtra("fragment_type", 517);
                } else {
                    nameIntent.putExtra("fragment_type", 518);
                }
                startActivity(nameIntent);
                break;
            case R.id.bind_email_rl:
                showMessageDialog(R.string.bind_email_tips);
                break;

            // Unlike turning the switch off, this verification uses verify_pattern_type 1 and
            // expects no result back.
            case R.id.modify_pattern_pw_rl:
                Intent intent = new Intent(SecurityActivity.this, CommonActivity.class);
                intent.putExtra("fragment_type", 532);
                intent.putExtra("verify_pattern_type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
