/*
 * Runs the phone-number sign-in page, with the same flow as the email page plus a country code
 * chosen through PickCountryActivity. The text watcher enables login once both fields hold text.
 * login() builds a PhoneLoginBody from the country key, number and password and hands it to the
 * presenter, which answers through the LoginView methods here. verifyCaptcha runs login again with
 * a captcha result, showTwoFactorDialog collects a second-factor code, and requestVerifyCode sends
 * SMS or voice codes to the typed number while a countdown blocks resends. onLoginSuccess stores
 * the session under the phone login type and closes the page.
 */
package com.dallavan.trade.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.http.HttpManager;
import com.dallavan.trade.login.register.RegisterActivity;
import com.dallavan.trade.model.CityEntity;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.model.httpbody.PhoneLoginBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.model.httpbody.TwoFactorLoginBody;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.CaptchaDialog;
import com.dallavan.trade.utils.ClickThrottle;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.utils.ValidateUtils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.IntValueHolder;

public class PhoneLoginFragment extends Fragment implements View.OnClickListener, LoginContract.LoginView {
    private static final String TAG = PhoneLoginFragment.class.getSimpleName();
    /**
     * Bound in onCreateView. login, requestVerifyCode and onLoginSuccess each read the phone
     * field's current text rather than a saved copy.
     */
    private EditText phoneEditText, passwordEditText;
    private TextView countryTextView;
    private Button loginButton;
    /**
     * Set to an empty CityEntity in onActivityCreated and replaced by the picker's result. Its key
     * is the dialling code sent with logins and code requests, and it is shown as value plus key,
     * e.g. 'value +86'.
     */
    private CityEntity country;
    /**
     * Set either by setPresenter before onCreate or by onCreate itself. onDestroy calls
     * unsubscribe on it and relies on one of the two having filled it.
     */
    private LoginContract.Presenter presenter;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Only one countdown is kept at a time. A new successful request cancels the old one, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Taken from the two-factor dialog's layout in showTwoFactorDialog, so they stay null until
     * that dialog is first shown. The countdown hides these views and later restores them.
     */
    private TextView voiceTextView, receiveTextView, useTextView;
    /**
     * Sequence from the last successful code request. It is sent with the typed code in the
     * two-factor body, and it stays null if no code was requested.
     */
    private String sequence;
    /**
     * Number used to prefill the field: the argument from newInstance, or else the phone saved by
     * an earlier successful login.
     */
    private String account;
    /**
     * When true, a successful login also writes an empty pattern_pw entry.
     */
    private boolean fromPatternPw;

    /**
     * Shared by both inputs, so every change re-checks both fields. Login is enabled only while
     * the number and the password each hold at least one character.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0 && phoneEditText.getText().length() > 0 && passwordEditText.getText().length() > 0) {
                loginButton.setBackgroundResource(R.drawable.bg_login_bt);
                loginButton.setClickable(true);
                loginButton.setEnabled(true);
            } else {
                loginButton.setBackgroundResource(R.drawable.bg_login_bt_disable);
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The values go into the arguments Bundle, which comes back when the fragment is recreated,
     * and onCreate reads them from there.
     */
    public static PhoneLoginFragment newInstance(String account, boolean fromPatternPw) {
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_name", account);
        bundle.putBoolean("from_pattern_pw", fromPatternPw);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks for a sign-in code for the number currently in the phone field, using the selected
     * country key rather than the number on the account record. Voice delivery is sent as 1, SMS
     * as 0. Result code 0 starts the countdown, code 5 asks for a captcha and sends the request
     * again with its result, and any other code shows the server message.
     */
    private void requestVerifyCode(boolean useVoice, String captcha, TextView sendCode) {
        ApiClient.getInstance().queryPhoneVerifyCode(captcha,country.getKey(), useVoice ? 1 : 0, phoneEditText.getText().toString(), "sign_in")
                .subscribe(new BaseObserver(disposables) {
                    public void handleResult(HttpResult<VerifyCodeSequence> result) {
                        if(result.getCode()==0) {
                            sequence = result.getData().getSequence();
                            // A countdown still running from an earlier request stops first.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // The countdown runs for 60 * 1000 ms and ticks each second, with
                            // integer division truncating: with 12400 ms left the label shows 12.
                            // When it finishes, the button becomes a clickable resend button again
                            // and the voice and receive links come back.
                            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    receiveTextView.setVisibility(View.GONE);
                                    voiceTextView.setVisibility(View.GONE);
                                    useTextView.setText(R.string.use);
                                    sendCode.setBackgroundResource(R.drawable.bg_count_down_timer);
                                    sendCode.setText(String.format(getResources().getString(R.string.count_down_timer), (int) millisUntilFinished / 1000));
                                    sendCode.setClickable(false);
                                    sendCode.setTextColor(getResources().getColor(R.color.text_color2));
                                }
                                @Override
                                public void onFinish() {
                                    sendCode.setText(R.string.resend);
                                    sendCode.setClickable(true);
                                    sendCode.setBackgroundResource(R.drawable.bg_short_bt);
                                    sendCode.setTextColor(getResources().getColor(android.R.color.white));
                                    receiveTextView.setVisibility(View.VISIBLE);
                                    voiceTextView.setVisibility(View.VISIBLE);
                                    useTextView.setText(R.string.or_use);
                                }
                            };
                            countDownTimer.start();
                        }else if(result.getCode()==5){
                            CaptchaDialog.showCaptchaDialog(getActivity(), new CaptchaDialog.VerifyCallback() {
                                @Override
                                public void onSuccess(String captchaResult) {
                                    requestVerifyCode(useVoice,captchaResult,sendCode);
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    ToastUtils.showToast(getActivity(), errorMessage);
                                }
                            });
                        }else{
                            ToastUtils.showToast(getActivity(),result.getMessage());
                        }
                    }

                    // Network or parsing failures arrive here instead of in handleResult, only
                    // show the error text, and start no countdown.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    // Items arrive untyped, so each one is cast to HttpResult before its code is
                    // checked.
                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }
                });
    }

    /**
     * Called through LoginView when the presenter needs a captcha. A solved captcha runs login
     * again with the result as gt, reading the current fields and country.
     */
    @Override
    public void verifyCaptcha(){
        CaptchaDialog.showCaptchaDialog(getActivity(), new CaptchaDialog.VerifyCallback() {
            @Override
            public void onSuccess(String captchaResult) {
                login(captchaResult,null);
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(getActivity(), errorMessage);
            }
        });
    }

    /**
     * Lets the caller supply a presenter before onCreate; onCreate creates its own only when none
     * was set.
     */
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }
    /**
     * Builds the second-step dialog from protect_type. 'mobile' starts in SMS mode, 'totp' in
     * authenticator mode, and any other value keeps the layout defaults with SMS mode assumed.
     * isUseTOTP is a one-element array so the listeners can change it while the variable stays
     * effectively final.
     */
    @Override
    public void showTwoFactorDialog(final UserInfo userInfo) {
        final boolean[] isUseTOTP = {false};
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_two_factor, null);
        final EditText etCode = dialogView.findViewById(R.id.et_verify_code);
        final TextView tvSendSmsCode = dialogView.findViewById(R.id.tv_get_verify_code);
        final TextView tvUseGoogleCode = dialogView.findViewById(R.id.tv_google_auth);
        // These views are kept in fields so the countdown started by requestVerifyCode can hide
        // and restore them.
        voiceTextView = dialogView.findViewById(R.id.tv_voice);
        useTextView = dialogView.findViewById(R.id.tv_use);
        receiveTextView = dialogView.findViewById(R.id.tv_receive);
        // Voice delivery switches the dialog to SMS-style submission and runs its countdown on the
        // SMS button, so both ways of requesting a code share one resend timer.
        voiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUseTOTP[0] = false;
                etCode.setHint(R.string.input_voice_code);
                requestVerifyCode(true,null,tvSendSmsCode);
            }
        });
        switch (userInfo.getProtect_type()) {
            case "mobile":
                tvSendSmsCode.setVisibility(View.VISIBLE);
                isUseTOTP[0] = false;
                tvUseGoogleCode.setText(R.string.google_auth);
                etCode.setHint(R.string.input_sms_code);
                break;
            case "totp":
                isUseTOTP[0] = true;
                tvUseGoogleCode.setText(R.string.SMS_verification);
                tvSendSmsCode.setVisibility(View.GONE);
                etCode.setHint(R.string.input_google_code);
                break;
            default:
                break;
        }
        // Switches between modes. The send-code button is shown only in SMS mode, and the hint and
        // link text change to match.
        tvUseGoogleCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUseTOTP[0]) {
                    tvSendSmsCode.setVisibility(View.VISIBLE);
                    etCode.setHint(R.string.input_sms_code);
                    isUseTOTP[0] = false;
                    tvUseGoogleCode.setText(R.string.google_auth);
                } else {
                    tvSendSmsCode.setVisibility(View.GONE);
                    etCode.setHint(R.string.input_google_code);
                    isUseTOTP[0] = true;
                    tvUseGoogleCode.setText(R.string.SMS_verification);
                }
            }
        });
        tvSendSmsCode.setOnClickListener(v -> requestVerifyCode(false,null,tvSendSmsCode));
        dialog.setView(dialogView);
        // Replaced after show(): getButton returns null before the dialog is shown, and a listener
        // set through setButton would close the dialog even when no code was typed.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> {});
        // A non-cancelable dialog ignores the back key and taps outside it; only Cancel or a
        // successful submit closes it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog12, which) -> dialog.dismiss());
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code leaves the dialog open with a toast. Otherwise the dialog closes
                // and the presenter receives the operate token and sign-in log id, with the code
                // and sequence in the fourth argument for authenticator mode or the third for SMS
                // mode, and the other slot left null.
                String code = etCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToastResId(getActivity(), R.string.pw_can_not_be_null);
                } else {
                    if (isUseTOTP[0]) {
                        dialog.dismiss();
                        TwoFactorLoginBody loginBody = new TwoFactorLoginBody(userInfo.getOperate_token(), userInfo.getSign_in_log_id(), null, new SmsCaptcha(sequence, code));
                        presenter.loginTwoFactor(loginBody);
                    } else {
                        dialog.dismiss();
                        TwoFactorLoginBody loginBody = new TwoFactorLoginBody(userInfo.getOperate_token(), userInfo.getSign_in_log_id(), new SmsCaptcha(sequence, code), null);
                        presenter.loginTwoFactor(loginBody);
                    }
                }
            }
        });
    }

    /**
     * Resets HttpManager, then saves the encrypted token, login type 'phone' and the typed number,
     * which onCreate reads back next time. It syncs cookies and saves with apply, which returns
     * before the write finishes. It then posts IntValueHolder(0) on the default EventBus and
     * leaves through the activity's back handling.
     */
    @Override
    public void onLoginSuccess(String token) {
        HttpManager.getInstance().reset();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putString("token", AppConfig.encrypt(getActivity(),token));
        editor.putString("login_type","phone");
        editor.putString("account_name", phoneEditText.getText().toString());
        editor.putString("phone", phoneEditText.getText().toString());
        AppConfig.syncCookies(getActivity());
        if(fromPatternPw){
            editor.putString("pattern_pw","");
        }
        editor.apply();
        ToastUtils.showToastResId(getActivity(), R.string.login_success);
        EventBus.getDefault().post(new IntValueHolder(0));
        getActivity().onBackPressed();
    }
    /**
     * Only numbers under country key "86" go through ValidateUtils.isValidPhone; any other key
     * sends the number as typed, so key 1 with '555' is passed on unchecked. smsCaptcha goes into
     * the body, while gt goes to the presenter separately.
     */
    public void login(String gt,SmsCaptcha smsCaptcha) {
        String phone = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String countryTag=country.getKey();
        if (TextUtils.equals(countryTag, "86") && !ValidateUtils.isValidPhone(phone)) {
            ToastUtils.showToastResId(getActivity(), R.string.correct_phone);
        } else {
            PhoneLoginBody phoneLoginBody = new PhoneLoginBody(countryTag, phone, password, smsCaptcha);
            presenter.loginPhone(gt,phoneLoginBody);
        }
    }
    @Override
    public void showError(String err) {
        ToastUtils.showToast(getActivity(), err);
    }
    /**
     * Gives login and the picker a non-null country before the first tap. This runs each time the
     * activity is created, so it starts again from an empty entity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        country = new CityEntity();
    }
    /**
     * Request code 256 matches the picker started in onClick. Only an OK result replaces the
     * country, and the label changes only when the returned extra is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            country = (CityEntity) data.getSerializableExtra("pick_country");
            if (country != null) {
                countryTextView.setText(country.getValue() + " +" + country.getKey());
            }
        }
    }
    /**
     * Each action is skipped when ClickThrottle reports the tap as too fast. The country row opens
     * the picker with the current entity, register opens RegisterActivity for sign_up and finishes
     * this activity, and forgot password opens CommonActivity with fragment_type 553.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_country_rl:
                if (!ClickThrottle.isFastClick()) {
                Intent intent = new Intent(getActivity(), PickCountryActivity.class);
                intent.putExtra("entity", country);
                startActivityForResult(intent, 256);
                }
                break;
            case R.id.login_bt:
                if (!ClickThrottle.isFastClick()) {
                login(null, null);
                }
                break;
            case R.id.register_tv:
                if (!ClickThrottle.isFastClick()) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("sms_type", "sign_up");
                startActivity(intent);
                getActivity().finish();
                }
                break;
            case R.id.forgot_pw_tv:
                if (!ClickThrottle.isFastClick()) {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 553);
                startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reads the account and the flag from the arguments, falling back to the saved phone when no
     * account was passed. The getActivity check avoids reading preferences while the fragment has
     * no activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getArguments().getString("account_name", "");
        if (TextUtils.isEmpty(account) && getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
            account = sp.getString("phone", "");
        }
        fromPatternPw = getArguments().getBoolean("from_pattern_pw");
        // A page restored with its activity comes back without the presenter getItem gave it.
        if (presenter == null) {
            presenter = new LoginPresenter(this);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The login button gets its click listener from the same view that loginButton is bound
        // to, so the watcher's enabling and the click handler act on one button.
        View root = inflater.inflate(R.layout.login_frag, container, false);
        phoneEditText = root.findViewById(R.id.login_phone_et);
        passwordEditText = root.findViewById(R.id.login_password_et);
        root.findViewById(R.id.login_bt).setOnClickListener(this);
        root.findViewById(R.id.register_tv).setOnClickListener(this);
        root.findViewById(R.id.login_country_rl).setOnClickListener(this);
        root.findViewById(R.id.forgot_pw_tv).setOnClickListener(this);
        countryTextView = root.findViewById(R.id.login_country_tv);
        loginButton = root.findViewById(R.id.login_bt);
        passwordEditText.addTextChangedListener(textWatcher);
        phoneEditText.addTextChangedListener(textWatcher);
        // The watchers are already attached, so this prefill runs them once, and login stays
        // disabled while the password is empty. The cursor is placed at the end of the number.
        if (!TextUtils.isEmpty(account)) {
            phoneEditText.setText(account);
            phoneEditText.setSelection(phoneEditText.getText().length());
        }
        return root;
    }
    /**
     * Cancelling the timer stops ticks from writing to views of a destroyed page. Clearing the
     * disposables and unsubscribing the presenter stop late replies from calling back into it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        disposables.clear();
        presenter.unsubscribe();
    }
}
