/*
 * Checks a code entered by the user, either an SMS code or an authenticator code depending on
 * TwoFactorLayout's mode. The next button is enabled only while the layout reports valid input,
 * which is checked on every text change. Tapping it sends the matching request; on code 0, both
 * paths open CommonActivity with fragment type 513, stop the layout's timer and finish. The title
 * and tip depend on whether the cached user profile already has a mobile number.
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
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.OperatorToken;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.model.httpbody.VerifyPhoneCodeBody;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

import io.reactivex.disposables.CompositeDisposable;

public class VerifyPhoneFragment extends Fragment implements View.OnClickListener {

    private TextView bindedPhoneTips;
    private TwoFactorLayout twoFactorLayout;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A single observer instance is shared by every phone-code attempt. It is built in a field
     * initializer, which runs after disposables above has been set, so the constructor receives
     * the real container.
     */
    private BaseObserver<HttpResult> phoneCodeObserver = new BaseObserver<HttpResult>(disposables) {
        public void onSuccess(HttpResult httpResult) {
            if (httpResult.getCode() == 0) {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 513);
                startActivity(intent);
                // The layout's timer is stopped explicitly before the activity finishes.
                twoFactorLayout.cancelTimer();
                getActivity().finish();
            } else {
                ToastUtils.showToast(getActivity(), httpResult.getMessage());
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtils.showToast(getActivity(), e.getMessage());
        }

        @Override
        public void onNext(HttpResult httpResult) {
            onSuccess(httpResult);
        }
    };

    /**
     * Puts the layout's code sequence and the typed code together in one body.
     */
    private void verifyPhoneCode() {
        ApiClient.getInstance()
                .verifyPhoneCode(new VerifyPhoneCodeBody(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()))
                .subscribe(phoneCodeObserver);
    }

    /**
     * The OperatorToken in the reply is not read; only the result code decides what happens.
     */
    private void verifyGoogleAuthCode() {
        ApiClient.getInstance()
                .verifyGoogleAuth(new SmsCaptcha("", twoFactorLayout.getVerifyEtText().toString()))
                .subscribe(new BaseObserver<HttpResult<OperatorToken>>(disposables) {
                    public void onSuccess(HttpResult<OperatorToken> httpResult) {
                        if (httpResult.getCode() == 0) {
                            Intent intent = new Intent(getActivity(), CommonActivity.class);
                            intent.putExtra("fragment_type", 513);
                            startActivity(intent);
                            twoFactorLayout.cancelTimer();
                            getActivity().finish();
                        } else {
                            ToastUtils.showToast(getContext(), httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<OperatorToken> httpResult) {
                        onSuccess(httpResult);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_bt:
                if (twoFactorLayout.isGoogleAuthMode()) {
                    verifyGoogleAuthCode();
                } else {
                    verifyPhoneCode();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verify_phone_frag, container, false);
        Button nextStepButton = view.findViewById(R.id.next_step_bt);
        nextStepButton.setOnClickListener(this);
        twoFactorLayout = view.findViewById(R.id.two_factor_layout);
        twoFactorLayout.setVerifyType("edit_old_mobile");
        twoFactorLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled state, clickability and background always change together, so a button
                // that looks disabled also ignores taps.
                if (twoFactorLayout.isVerifyValid()) {
                    nextStepButton.setBackgroundResource(R.drawable.bg_bt_rec);
                    nextStepButton.setClickable(true);
                    nextStepButton.setEnabled(true);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                    nextStepButton.setClickable(false);
                    nextStepButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bindedPhoneTips = view.findViewById(R.id.binded_phone_tips_tv);
        // No profile yet (a fresh start restores only the token) reads as no phone.
        if (AppSession.userInfo != null && !TextUtils.isEmpty(AppSession.userInfo.getMobile())) {
            // With a number on record, the tip stays visible and the title reads modify; otherwise
            // the tip is hidden and the title reads add.
            getActivity().setTitle(R.string.modify_phone);
        } else {
            bindedPhoneTips.setVisibility(View.GONE);
            getActivity().setTitle(R.string.add_phone);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
