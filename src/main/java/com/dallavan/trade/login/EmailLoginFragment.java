/*
 * Runs the email-and-password sign-in page. The text watcher enables the login button once both
 * fields hold text, login() checks the address and hands it to the presenter, and the presenter
 * answers through the LoginView methods here. When the presenter asks for a captcha, verifyCaptcha
 * runs login again with the captcha result. When it asks for a second factor, showTwoFactorDialog
 * collects an SMS, voice or authenticator code, and requestVerifyCode sends the SMS or voice code
 * and runs a resend countdown. The sequence field carries the code request over to the two-factor
 * submission, and onLoginSuccess stores the session and closes the page.
 */
package com.dallavan.trade.login;

import android.content.Context;
import android.content.DialogInterface;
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
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.model.httpbody.TwoFactorLoginBody;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.CaptchaDialog;
import com.dallavan.trade.utils.ClickThrottle;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.utils.ValidateUtils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.IntValueHolder;

public class EmailLoginFragment extends Fragment implements View.OnClickListener, LoginContract.LoginView {
    private static final String TAG = EmailLoginFragment.class.getSimpleName();
    /**
     * Bound in onCreateView. The text watcher, login and onLoginSuccess read them, so they are
     * null until the view exists.
     */
    private EditText emailEditText, passwordEditText;
    private Button loginButton;
    /**
     * Set either by setPresenter before onCreate or by onCreate itself. onDestroy calls
     * unsubscribe on it and relies on one of the two having filled it.
     */
    private LoginContract.Presenter presenter;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Taken from the two-factor dialog's layout in showTwoFactorDialog, so they stay null until
     * that dialog is first shown. The countdown callbacks in requestVerifyCode hide these views
     * and later restore them.
     */
    private TextView voiceTextView, receiveTextView, useTextView;
    /**
     * Only one countdown is kept at a time. A new successful code request cancels the previous
     * one, and onDestroy cancels the last one so no tick writes to views after the page is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Sequence returned by the last successful code request. It is paired with the typed code in
     * the SmsCaptcha sent for two-factor login, and it stays null if no code was requested.
     */
    private String sequence;
    /**
     * Address used to prefill the field: the argument given to newInstance, or else the email
     * saved by an earlier successful login.
     */
    private String account;
    /**
     * When true, a successful login also writes an empty pattern_pw entry.
     */
    private boolean fromPatternPw;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0 && emailEditText.getText().length() > 0 && passwordEditText.getText().length() > 0) {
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
    public static EmailLoginFragment newInstance(String account, boolean fromPatternPw) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_name", account);
        bundle.putBoolean("from_pattern_pw", fromPatternPw);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows a notice with a single button. The neutral button's listener does nothing because
     * AlertDialog closes itself when one of its buttons is tapped.
     */
    private void showMessageDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(resId);
        builder.setNeutralButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Asks the server to send a sign-in code to the mobile number and country code on the user's
     * record, by voice when useVoice is true (sent as 1, otherwise 0). Result code 0 stores the
     * sequence and starts a 60-second countdown on textView. Code 5 opens a captcha and, on
     * success, calls this method again with the captcha result. Any other code shows the server's
     * message.
     */
    private void requestVerifyCode(UserInfo userInfo, boolean useVoice, String captcha, TextView textView) {
        ApiClient.getInstance().queryPhoneVerifyCode(captcha,userInfo.getCountry_code(), useVoice ? 1 : 0, userInfo.getMobile(), "sign_in")
                .subscribe(new BaseObserver(disposables) {
                    public void handleResult(HttpResult<VerifyCodeSequence> result) {
                        if(result.getCode()==0) {
                            sequence = result.getData().getSequence();
                            // A countdown still running from an earlier request stops first.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // The countdown runs for 60000 ms and ticks every 1000 ms. The cast to
                            // int happens before the division, which truncates: with 59873 ms left
                            // the label shows 59. While it runs, the button can't be clicked and
                            // the voice and receive links are hidden; onFinish turns it back into
                            // a resend button.
                            countDownTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    receiveTextView.setVisibility(View.GONE);
                                    voiceTextView.setVisibility(View.GONE);
                                    useTextView.setText(R.string.use);
                                    textView.setBackgroundResource(R.drawable.bg_count_down_timer);
                                    textView.setText(String.format(getResources().getString(R.string.count_down_timer), (int) millisUntilFinished / 1000));
                                    textView.setClickable(false);
                                    textView.setTextColor(getResources().getColor(R.color.text_color2));
                                }

                                @Override
                                public void onFinish() {
                                    textView.setText(R.string.resend);
                                    textView.setClickable(true);
                                    textView.setBackgroundResource(R.drawable.bg_short_bt);
                                    textView.setTextColor(getResources().getColor(android.R.color.white));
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
                                    requestVerifyCode(userInfo,useVoice,captchaResult,textView);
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

                    // Network or parsing failures arrive here instead of in handleResult. They
                    // only show the error text, and no countdown starts.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    // Items arrive untyped, so each one is cast to HttpResult before handleResult
                    // inspects its code.
                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }
                });
    }
    /**
     * Called through LoginView when the presenter needs a captcha. A solved captcha runs login
     * again with its result as the gt argument, reading the fields as they are at that moment.
     */
    @Override
    public void verifyCaptcha(){
        CaptchaDialog.showCaptchaDialog(getContext(), new CaptchaDialog.VerifyCallback() {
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
     * Builds the second-step dialog from the account's protect_type. 'mobile' starts in SMS mode
     * and 'totp' in authenticator mode; any other value keeps the layout defaults with SMS mode
     * assumed. isUseTOTP is a one-element array so the listeners below can change it while the
     * variable itself stays effectively final.
     */
    @Override
    public void showTwoFactorDialog(final UserInfo userInfo) {
        final boolean[] isUseTOTP = {false};
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_two_factor, null);
        final EditText etCode = dialogView.findViewById(R.id.et_verify_code);
        final TextView tvGetCode = dialogView.findViewById(R.id.tv_get_verify_code);
        final TextView tvUseGoogle = dialogView.findViewById(R.id.tv_google_auth);
        // These views are stored in fields rather than locals so the countdown callbacks in
        // requestVerifyCode can reach them.
        voiceTextView = dialogView.findViewById(R.id.tv_voice);
        useTextView = dialogView.findViewById(R.id.tv_use);
        receiveTextView = dialogView.findViewById(R.id.tv_receive);
        voiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing voice puts the dialog into SMS-style submission and asks for the code
                // to be delivered by voice. The countdown is shown on the regular get-code button.
                isUseTOTP[0] = false;
                etCode.setHint(R.string.input_voice_code);
                requestVerifyCode(userInfo,true,null,tvGetCode);
            }
        });
        switch (userInfo.getProtect_type()) {
            case "mobile":
                tvGetCode.setVisibility(View.VISIBLE);
                isUseTOTP[0] = false;
                tvUseGoogle.setText(R.string.google_auth);
                etCode.setHint(R.string.input_sms_code);
                break;
            case "totp":
                isUseTOTP[0] = true;
                tvUseGoogle.setText(R.string.SMS_verification);
                tvGetCode.setVisibility(View.GONE);
                etCode.setHint(R.string.input_google_code);
                break;
            default:
                break;
        }
        // Switches between the two modes. The get-code button is visible only in SMS mode, and the
        // hint and the link text change to match the mode.
        tvUseGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUseTOTP[0]) {
                    tvGetCode.setVisibility(View.VISIBLE);
                    etCode.setHint(R.string.input_sms_code);
                    isUseTOTP[0] = false;
                    tvUseGoogle.setText(R.string.google_auth);
                } else {
                    tvGetCode.setVisibility(View.GONE);
                    etCode.setHint(R.string.input_google_code);
                    isUseTOTP[0] = true;
                    tvUseGoogle.setText(R.string.SMS_verification);
                }
            }
        });
        tvGetCode.setOnClickListener(v -> requestVerifyCode(userInfo,false,null,tvGetCode));
        dialog.setView(dialogView);
        // This empty listener is replaced after show(), because getButton returns null before the
        // dialog is shown. A listener set through setButton would also close the dialog even when
        // the input is empty.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> {});
        // A non-cancelable dialog ignores the back key and taps outside it, so only Cancel or a
        // successful submit closes it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog12, which) -> dialog.dismiss());
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code keeps the dialog open and shows a toast. Otherwise the dialog
                // closes and the presenter receives a TwoFactorLoginBody built from the operate
                // token and the sign-in log id. The code and the current sequence go in the fourth
                // argument in authenticator mode and in the third in SMS mode, with the other slot
                // left null.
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
     * Runs after the presenter reports success. It resets HttpManager, then records the encrypted
     * token, the login type and the typed email, which onCreate reads back next time. It syncs
     * cookies and saves the batch with apply, which returns before the disk write finishes.
     * Finally it posts IntValueHolder(0) on the default EventBus and leaves the page through the
     * activity's back handling.
     */
    @Override
    public void onLoginSuccess(String token) {
        HttpManager.getInstance().reset();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putString("token", AppConfig.encrypt(getActivity(),token));
        editor.putString("login_type","email");
        editor.putString("account_name", emailEditText.getText().toString());
        editor.putString("email", emailEditText.getText().toString());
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
     * Only the email format is checked here; a malformed address shows a toast and nothing is
     * sent. gt is null when login comes from the button, and it carries the captcha result when
     * login comes from verifyCaptcha.
     */
    public void login(String gt, SmsCaptcha captcha) {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showToastResId(getActivity(), R.string.correct_email);
        } else {
            presenter.loginEmail(gt,email, password);
        }
    }

    @Override
    public void showError(String err) {
        ToastUtils.showToast(getActivity(), err);
    }

    /**
     * Each action is skipped when ClickThrottle reports the tap as coming too soon after the
     * previous one, so a double tap doesn't start two logins or open two dialogs. On this page,
     * register and forgot-password only show a notice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_bt:
                if (!ClickThrottle.isFastClick()) {
                login(null, null);
                }
                break;
            case R.id.register_tv:
                if (!ClickThrottle.isFastClick()) {
                showMessageDialog(R.string.email_register);
                }
                break;
            case R.id.forgot_pw_tv:
                if (!ClickThrottle.isFastClick()) {
                showMessageDialog(R.string.email_forgot_pw);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reads the account and the flag from the arguments, falling back to the saved email when no
     * account was passed. The getActivity check avoids reading preferences while the fragment has
     * no activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getArguments().getString("account_name", "");
        if (TextUtils.isEmpty(account) && getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
            account = sp.getString("email", "");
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
        // The watcher is attached before the prefill, so setText below runs it once. Because the
        // password is still empty at that point, the button is disabled.
        View root = inflater.inflate(R.layout.email_login_frag, container, false);
        loginButton = root.findViewById(R.id.login_bt);
        loginButton.setOnClickListener(this);
        root.findViewById(R.id.register_tv).setOnClickListener(this);
        emailEditText = root.findViewById(R.id.login_email_et);
        passwordEditText = root.findViewById(R.id.login_password_et);
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        root.findViewById(R.id.forgot_pw_tv).setOnClickListener(this);
        // A prefilled address puts the cursor at its end, ready for editing.
        if (!TextUtils.isEmpty(account)) {
            emailEditText.setText(account);
            emailEditText.setSelection(emailEditText.getText().length());
        }
        return root;
    }
    /**
     * Cancelling the timer stops ticks from touching this page's views. The disposables and the
     * presenter are then released so pending replies can't call back into a destroyed fragment.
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
