/*
 * Changes the login password: the user types the old password, the new one twice and, when the
 * account has a protect type, a two-factor code. The three fields and the two-factor input share
 * one watcher that enables the button only when everything is filled in. A second watcher on the
 * new password shows its strength and remembers the level sent to the server. On success the
 * session is logged out and the login screen opens; the request's subscription is held in a
 * disposable set that onDestroy clears.
 */
package com.dallavan.trade.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.login.LoginActivity;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.ModifyLoginPwBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.PasswordStrength;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

import io.reactivex.disposables.CompositeDisposable;

public class ModifyLoginPwFragment extends Fragment implements View.OnClickListener {

    private EditText oldPwEt;
    private EditText newPwEt;
    private EditText newPwRepeatEt;
    private Button nextStepBt;
    private View levelLayout;
    private TextView levelTv;
    private ImageView levelIv;
    /**
     * The last level levelWatcher recognised, sent with the request; it stays null until one is
     * recognised.
     */
    private String passwordLevel;
    private TwoFactorLayout twoFactorLayout;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The watchers are field initializers, so they exist before this runs. twoFactorLayout is
     * bound here before the user can type, which inputWatcher relies on.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_login_pw_frag, container, false);
        oldPwEt = view.findViewById(R.id.old_pw_et);
        newPwEt = view.findViewById(R.id.new_pw_et);
        newPwRepeatEt = view.findViewById(R.id.new_pw_repeat_et);
        nextStepBt = view.findViewById(R.id.next_step_bt);
        nextStepBt.setOnClickListener(this);
        // Stays disabled until inputWatcher sees every required field filled in.
        nextStepBt.setEnabled(false);
        oldPwEt.addTextChangedListener(inputWatcher);
        newPwEt.addTextChangedListener(inputWatcher);
        newPwRepeatEt.addTextChangedListener(inputWatcher);
        levelLayout = view.findViewById(R.id.ll_level);
        levelTv = view.findViewById(R.id.tv_level);
        levelIv = view.findViewById(R.id.iv_level);
        // The new password field carries both watchers: the shared input check and the strength
        // display.
        newPwEt.addTextChangedListener(levelWatcher);
        twoFactorLayout = view.findViewById(R.id.two_factor_layout);

        // No profile yet (a fresh start restores only the token) reads as no protect type.
        if (AppSession.userInfo == null || TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
            twoFactorLayout.setVisibility(View.GONE);
        } else {
            // Only this branch hooks the two-factor code into inputWatcher, so a hidden layout
            // never triggers the check.
            twoFactorLayout.setVerifyType("edit_login_password");
            twoFactorLayout.addTextWatcher(inputWatcher);
        }
        return view;
    }

    /**
     * Each call re-reads all three fields and asks twoFactorLayout whether its code is valid, so
     * typing in any field re-checks the whole form; s is the field just edited, which must also be
     * non-empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0
                    && !TextUtils.isEmpty(oldPwEt.getText().toString())
                    && !TextUtils.isEmpty(newPwEt.getText().toString())
                    && !TextUtils.isEmpty(newPwRepeatEt.getText().toString())
                    && twoFactorLayout.isVerifyValid()) {
                // Clickable, enabled and background are switched together so the button looks the
                // way it acts.
                nextStepBt.setClickable(true);
                nextStepBt.setEnabled(true);
                nextStepBt.setBackgroundResource(R.drawable.bg_bt_rec);
            } else {
                nextStepBt.setClickable(false);
                nextStepBt.setEnabled(false);
                nextStepBt.setBackgroundResource(R.drawable.bg_rec_bt_disable);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher levelWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the new password hides the strength row but keeps passwordLevel at its last
            // value.
            if (s.length() == 0) {
                levelLayout.setVisibility(View.GONE);
            } else {
                levelLayout.setVisibility(View.VISIBLE);
                // The string level is mapped to a number, and the number to an icon, colour and
                // text. For example, "middle" becomes 2, which shows the middle image and sets
                // passwordLevel to "middle".
                String pwLevel = PasswordStrength.getStrengthLevel(s.toString());
                int level = 0;
                switch (pwLevel) {
                    case "high":
                        level = 0;
                        break;
                    case "low":
                        level = 1;
                        break;
                    case "middle":
                        level = 2;
                        break;
                    // An unrecognised level maps to -1, which the second switch ignores, so the
                    // previous icon, text and passwordLevel stay in place.
                    default:
                        level = -1;
                        break;
                }

                switch (level) {
                    case 0:
                        levelIv.setImageResource(R.drawable.img_pw_high);
                        levelTv.setTextColor(getResources().getColor(R.color.text_color_increase));
                        levelTv.setText(R.string.pw_high);
                        passwordLevel = "high";
                        break;
                    case 1:
                        levelIv.setImageResource(R.drawable.img_pw_low);
                        levelTv.setTextColor(getResources().getColor(R.color.sold_color));
                        levelTv.setText(R.string.pw_low);
                        passwordLevel = "low";
                        break;
                    case 2:
                        levelTv.setTextColor(getResources().getColor(R.color.text_color6));
                        levelIv.setImageResource(R.drawable.img_pw_middle);
                        levelTv.setText(R.string.pw_middle);
                        passwordLevel = "middle";
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Stops the two-factor countdown and drops pending replies before the fragment goes;
     * twoFactorLayout must have been bound in onCreateView.
     */
    @Override
    public void onDestroy() {
        twoFactorLayout.cancelTimer();
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_step_bt:
                // Only the new password and its repeat are compared; the old password is not
                // compared locally.
                if (TextUtils.equals(newPwEt.getText().toString(), newPwRepeatEt.getText().toString())) {
                    submitNewPassword();
                } else {
                    ToastUtils.showToastResId(getActivity(), R.string.pw_not_equal);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the request body from the new password, its level, the old password and one captcha
     * made from the two-factor sequence and typed code, then subscribes with the shared
     * disposables.
     */
    private void submitNewPassword() {
        ModifyLoginPwBody modifyLoginPwBody;
        // The captcha goes into the slot matching the active two-factor mode
        if (twoFactorLayout.isGoogleAuthMode()) {
            // In Google-auth mode the captcha is the last constructor argument and the one before
            // it is null; otherwise the two are swapped.
            modifyLoginPwBody = new ModifyLoginPwBody(newPwEt.getText().toString(), passwordLevel, oldPwEt.getText().toString()
                    , null, new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()));
        } else {
            modifyLoginPwBody = new ModifyLoginPwBody(newPwEt.getText().toString(), passwordLevel, oldPwEt.getText().toString()
                    , new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()), null);
        }

        ApiClient.getInstance().modifyLoginPw(modifyLoginPwBody).subscribe(new BaseObserver(disposables) {
            @Override
            public void onNext(Object o) {
                onPasswordModified((HttpResult)o);
            }

            public void onPasswordModified(HttpResult result) {
                // Code 0 is treated as success. The session is logged out and LoginActivity is
                // started with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an
                // existing instance of it in the task. The host activity is then finished.
                if (result.getCode() == 0) {
                    ToastUtils.showToastResId(getActivity(), R.string.modify_login_pw_success);
                    AppConfig.logout(getActivity());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // A non-zero code shows the server message, as onError shows a failed call's;
                    // the form stays as filled in.
                    ToastUtils.showToast(getActivity(), result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed call shows the throwable's message, and the form keeps its input.
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
        });
    }
}
