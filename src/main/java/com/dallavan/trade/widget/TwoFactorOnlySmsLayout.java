/*
 * Phone-only version of the two-factor input. It uses the same layout with the authenticator
 * toggle and the "use" label hidden, and the caller supplies the phone number through setPhoneInfo
 * instead of reading it from the session. The get-code button and the voice link both call
 * requestVerifyCode, which stores the returned sequence and restarts a 60-second countdown; code 5
 * goes through a captcha dialog and repeats the request. setPhoneInfo and setVerifyType provide
 * values sent with every request, so they are needed before the first tap; cancelTimer stops the
 * countdown.
 */
package com.dallavan.trade.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.utils.CaptchaDialog;
import com.dallavan.trade.utils.ToastUtils;

public class TwoFactorOnlySmsLayout extends LinearLayout implements View.OnClickListener {
    private TextView googleAuthText;
    private EditText verifyCodeEt;
    private TextView getCodeText;
    private String verifySequence;
    private CountDownTimer countDownTimer;
    private TextView voiceText;
    private TextView useText;
    private TextView receiveText;
    /**
     * false means SMS. The voice link flips it and the get-code button reuses its current value.
     */
    private boolean voiceMode; //语音验证

    /**
     * Null until setPhoneInfo is called.
     */
    private String countryCode;
    private String mobile;
    private String verifyType;

    public TwoFactorOnlySmsLayout(Context context) {
        this(context, null);
    }

    public TwoFactorOnlySmsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public TwoFactorOnlySmsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr);
    }

    private void initView(AttributeSet attrs, int defStyleAttr) {
        inflate(getContext(), R.layout.layout_two_factor_verify, this);
        googleAuthText = findViewById(R.id.tv_google_auth);
        verifyCodeEt = findViewById(R.id.et_verify_code);
        getCodeText = findViewById(R.id.tv_get_verify_code);
        getCodeText.setOnClickListener(this);
        googleAuthText.setOnClickListener(this);
        // Hidden because this layout offers only phone codes.
        googleAuthText.setVisibility(GONE);
        voiceText = findViewById(R.id.tv_voice);
        useText = findViewById(R.id.tv_use);
        useText.setVisibility(GONE);
        receiveText = findViewById(R.id.tv_receive);
        voiceText.setOnClickListener(this);
        // 重置验证码界面
        resetViews();
    }

    /**
     * Unlike updateViews in TwoFactorLayout, the receive hint and voice link start visible, so
     * voice delivery is offered before any code has been sent.
     */
    private void resetViews() {
        verifyCodeEt.setText("");
        getCodeText.setText(R.string.get_phone_verify_code);
        receiveText.setVisibility(View.VISIBLE);
        receiveText.setText(R.string.un_receive);
        voiceText.setVisibility(View.VISIBLE);
        getCodeText.setVisibility(VISIBLE);
        verifyCodeEt.setHint(R.string.input_sms_code);
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        verifyCodeEt.addTextChangedListener(watcher);
    }

    public void setPhoneInfo(String countryCode, String mobile) {
        this.countryCode = countryCode;
        this.mobile = mobile;
    }

    /**
     * The phone number is passed in so that a captcha retry (code 5) reuses the same values. Code
     * 0 stores the sequence and starts a 60 s countdown. Other codes and network errors are
     * toasted.
     */
    public void requestVerifyCode(String captcha, final boolean isVoice, final String countryCode, final String mobile) {
        // Uses the parameters rather than the fields, so a captcha retry sends exactly the values
        // of the first attempt.
        ApiClient.getInstance().queryPhoneVerifyCode(captcha, countryCode,
                isVoice ? 1 : 0, mobile, verifyType)
                .subscribe(new BaseObserver<HttpResult<VerifyCodeSequence>>() {
                    public void handleResult(HttpResult<VerifyCodeSequence> result) {
                        if (result.getCode() == 0) {
                            verifySequence = result.getData().getSequence();
                            // A countdown still running (the voice link was tapped) ends here.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                @Override
                                public void onFinish() {
                                    // Always reads "resend", even after a voice request; the hints
                                    // stay as the last tick left them.
                                    getCodeText.setText(R.string.resend);
                                    getCodeText.setClickable(true);
                                    getCodeText.setBackgroundResource(R.drawable.bg_short_bt);
                                    getCodeText.setTextColor(getResources().getColor(android.R.color.white));
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Each tick shows the hints and sets the voice link's label to
                                    // the other method: after a voice request it offers SMS, after
                                    // SMS it offers voice. This matches what the next tap does,
                                    // because voiceMode has already flipped.
                                    receiveText.setVisibility(View.VISIBLE);
                                    voiceText.setVisibility(View.VISIBLE);
                                    useText.setText(R.string.use);
                                    voiceText.setText(isVoice ? R.string.SMS_verification : R.string.voice);
                                    getCodeText.setBackgroundResource(R.drawable.bg_count_down_timer);
                                    getCodeText.setText(String.format(getResources().getString(R.string.count_down_timer),
                                            (int) millisUntilFinished / 1000));
                                    getCodeText.setClickable(false);
                                    getCodeText.setTextColor(getResources().getColor(R.color.text_color2));
                                }
                            };
                            countDownTimer.start();
                        } else if (result.getCode() == 5) {
                            CaptchaDialog.showCaptchaDialog(getContext(), new CaptchaDialog.VerifyCallback() {
                                @Override
                                public void onSuccess(String captcha) {
                                    // The retry passes the same isVoice, country code and mobile
                                    // number that the first request used.
                                    requestVerifyCode(captcha, isVoice, countryCode, mobile);
                                }

                                @Override
                                public void onFailure(String message) {
                                    ToastUtils.showToast(getContext(), message);
                                }
                            });
                        } else {
                            ToastUtils.showToast(getContext(), result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getContext(), e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<VerifyCodeSequence> result) {
                        handleResult(result);
                    }
                });
    }

    public String getVerifyCodeSequence() {
        return verifySequence;
    }

    public Editable getVerifyEtText() {
        return verifyCodeEt.getText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_verify_code:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The current voiceMode is reused, so after a voice-link tap this button also
                // requests a voice call.
                requestVerifyCode(null, voiceMode, countryCode, mobile);
                break;
            case R.id.tv_google_auth:

                // The toggle is hidden in initView; a tap here only restores the initial labels
                // and does not stop a countdown.
                resetViews();
                break;
            case R.id.tv_voice:
                verifyCodeEt.setHint(R.string.input_voice_code);
                // Each tap flips voiceMode before requesting, so starting from SMS the taps
                // alternate voice call, SMS, voice call.
                voiceMode = !voiceMode;
                requestVerifyCode(null, voiceMode, countryCode, mobile);
                break;
            default:
        }
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
}
