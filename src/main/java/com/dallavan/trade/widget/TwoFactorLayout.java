/*
 * Compound view for entering a second-factor code, either an SMS or voice code sent to the user's
 * phone or a TOTP authenticator code. initView picks the starting mode from the profile's protect
 * type and hides the switch row when the other method is not available; updateViews then resets
 * the labels for that mode. Tapping "get code" or the voice link calls requestVerifyCode, which
 * stores the server's sequence and runs a 60-second countdown on the button; a code-5 reply goes
 * through a captcha dialog and repeats the request. Callers read the results back through
 * getVerifyEtText, getVerifyCodeSequence and isVerifyValid.
 */
package com.dallavan.trade.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.utils.CaptchaDialog;
import com.dallavan.trade.utils.ToastUtils;

/**
 * 切换验证类型
 */
public class TwoFactorLayout extends LinearLayout implements View.OnClickListener {
    private TextView googleAuthText;
    private EditText verifyCodeEt;
    private TextView getCodeText;
    /**
     * Sequence returned by the last successful code request. It stays null until then, and
     * isVerifyValid needs it in SMS mode.
     */
    private String verifySequence;
    /**
     * Reassigned on every successful request; cancelTimer and resetState act on the latest one.
     */
    private CountDownTimer countDownTimer;
    private TextView voiceText;
    private TextView useText;
    private TextView receiveText;
    /**
     * True while an authenticator code is expected. The auth link toggles it and the voice link
     * forces it to false.
     */
    private boolean googleAuthMode = false; //谷歌验证
    private View changeTypeView;

    /**
     * Sent as the last argument of queryPhoneVerifyCode; it is null until setVerifyType is called.
     */
    private String verifyType;


    /** The signed-in profile; an empty one while none has loaded (a fresh start restores only the token). */
    private static UserInfo profile() {
        return AppSession.userInfo != null ? AppSession.userInfo : new UserInfo();
    }

    public TwoFactorLayout(Context context) {
        this(context, null);
    }

    public TwoFactorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public TwoFactorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        voiceText = findViewById(R.id.tv_voice);
        useText = findViewById(R.id.tv_use);
        receiveText = findViewById(R.id.tv_receive);
        voiceText.setOnClickListener(this);
        changeTypeView = findViewById(R.id.rl_change_verify_type);
        // An empty or null protect type starts in SMS mode, and an unrecognised type also keeps
        // the default of false.
        if (TextUtils.isEmpty(profile().getProtect_type())) {
            googleAuthMode = false;
        } else {
            switch (profile().getProtect_type()) {
                case "mobile":
                    googleAuthMode = false;
                    break;
                case "totp":
                    googleAuthMode = true;
                    break;
                default:
            }
        }
        // In TOTP mode the switch row is hidden when no mobile number is set. In SMS mode it is
        // hidden when the user has no TOTP auth.
        if (googleAuthMode) {
            if (TextUtils.isEmpty(profile().getMobile())) {
                changeTypeView.setVisibility(GONE);
            }
        } else {
            if (!profile().isHas_totp_auth()) {
                changeTypeView.setVisibility(GONE);
            }
        }
        updateViews();
    }

    private void updateViews() {
        // Runs on every mode switch. It clears the typed code and hides the receive hint and voice
        // link, so input from one mode does not carry over to the other.
        verifyCodeEt.setText("");
        getCodeText.setText(R.string.get_phone_verify_code);
        receiveText.setVisibility(GONE);
        receiveText.setText(R.string.un_receive);
        voiceText.setVisibility(GONE);
        if (googleAuthMode) {
            useText.setText(R.string.use);
            googleAuthText.setText(R.string.SMS_verification);
            getCodeText.setVisibility(GONE);
            verifyCodeEt.setHint(R.string.input_google_code);
        } else {
            if (profile().isHas_totp_auth()) {
                googleAuthText.setText(R.string.google_auth);
                getCodeText.setVisibility(VISIBLE);
                verifyCodeEt.setHint(R.string.input_sms_code);
            } else {
                if (!profile().isHas_totp_auth()) {
                    useText.setVisibility(GONE);
                    googleAuthText.setVisibility(GONE);
                }
            }
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        verifyCodeEt.addTextChangedListener(watcher);
    }

    /**
     * captcha is null on the first request. Code 5 opens the captcha dialog and repeats the
     * request with its result. Code 0 stores the sequence and starts a 60 s countdown with 1 s
     * ticks. Other codes and network errors are toasted. Phone data comes from
     * AppSession.userInfo.
     */
    public void requestVerifyCode(String captcha, final boolean isVoice) {
        // isVoice is sent as 1 for a voice call and 0 for SMS. The country code and mobile number
        // come from profile(), so with no profile loaded they come from an empty UserInfo.
        ApiClient.getInstance().queryPhoneVerifyCode(captcha, profile().getCountry_code(),
                isVoice ? 1 : 0, profile().getMobile(), verifyType)
                .subscribe(new BaseObserver<HttpResult<VerifyCodeSequence>>() {
                    public void handleResult(HttpResult<VerifyCodeSequence> result) {
                        if (result.getCode() == 0) {
                            // Stored before the countdown starts, because isVerifyValid and
                            // getVerifyCodeSequence read it.
                            verifySequence = result.getData().getSequence();
                            //开启计时器时间变换
                            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                @Override
                                public void onFinish() {
                                    // After a voice request the button reads "replay", otherwise
                                    // "resend", and it becomes clickable again with its normal
                                    // background.
                                    if (isVoice) {
                                        getCodeText.setText(R.string.replay);
                                    } else {
                                        getCodeText.setText(R.string.resend);
                                    }
                                    getCodeText.setClickable(true);
                                    getCodeText.setBackgroundResource(R.drawable.bg_short_bt);
                                    getCodeText.setTextColor(getResources().getColor(android.R.color.white));
                                    // The "didn't receive" hint and the voice link appear only
                                    // after an SMS countdown ends while still in SMS mode,
                                    // offering a voice call as the fallback.
                                    if (!isVoice) {
                                        if (!googleAuthMode) {
                                            receiveText.setVisibility(View.VISIBLE);
                                            voiceText.setVisibility(View.VISIBLE);
                                            useText.setText(R.string.or_use);
                                        }
                                    }
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Each tick hides the fallback hints again in SMS mode and
                                    // keeps the button disabled, so they stay hidden for the whole
                                    // countdown.
                                    if (!isVoice) {
                                        if (!googleAuthMode) {
                                            receiveText.setVisibility(View.GONE);
                                            voiceText.setVisibility(View.GONE);
                                            useText.setText(R.string.use);
                                        }
                                    }
                                    getCodeText.setBackgroundResource(R.drawable.bg_count_down_timer);
                                    getCodeText.setText(String.format(getResources().getString(R.string.count_down_timer), (int) millisUntilFinished / 1000));
                                    getCodeText.setClickable(false);
                                    getCodeText.setTextColor(getResources().getColor(R.color.text_color2));
                                }
                            };
                            countDownTimer.start();
                        } else if (result.getCode() == 5) {
                            CaptchaDialog.showCaptchaDialog(getContext(), new CaptchaDialog.VerifyCallback() {
                                @Override
                                public void onSuccess(String captcha) {
                                    requestVerifyCode(captcha, isVoice);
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

    public boolean isVerifyValid() {
        // && binds tighter than ||, so this reads as ((TOTP mode or a stored sequence) and a
        // non-empty code) or no protect type. For example, SMS mode with a typed code but no
        // successful request gives false, while an empty protect type gives true even with no
        // code.
        return (googleAuthMode || !TextUtils.isEmpty(verifySequence)) && verifyCodeEt.getText().length() > 0 || TextUtils.isEmpty(profile().getProtect_type());
    }

    public boolean isGoogleAuthMode() {
        return googleAuthMode;
    }

    public void cancelTimer() {
        // Does nothing before the first successful request; otherwise it stops the countdown so
        // its callbacks stop changing the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Clears the code and restores the button to its enabled start state. verifySequence, the mode
     * and the hint views are left as they were.
     */
    public void resetState() {
        verifyCodeEt.setText("");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCodeText.setClickable(true);
        getCodeText.setText(R.string.get_phone_verify_code);
        getCodeText.setBackgroundResource(R.drawable.bg_short_bt);
        getCodeText.setTextColor(getResources().getColor(android.R.color.white));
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
                requestVerifyCode(null, false);
                break;
            case R.id.tv_google_auth:
                // Flips the mode and resets the views; a running countdown is not stopped here.
                googleAuthMode = !googleAuthMode;
                updateViews();
                break;
            case R.id.tv_voice:
                // The voice link forces SMS mode and requests a voice call. The hint switches to
                // the voice-code prompt and the voice link hides; when this countdown ends,
                // onFinish shows the voice link again only after an SMS request.
                verifyCodeEt.setHint(R.string.input_voice_code);
                googleAuthMode = false;
                receiveText.setText(R.string.lisen_to_call);
                voiceText.setVisibility(View.GONE);
                requestVerifyCode(null, true);
                break;
            default:
        }
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
}
