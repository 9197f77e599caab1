/*
 * Collects the new password in the last step of phone sign-up or password reset and submits it.
 * The host passes the sequence, validation code, mobile and country code from earlier steps
 * through setRegisterInfo before the user submits. The sms_type argument set by newInstance
 * decides in onClick whether resetPassword or registerAccount runs. While the user types, a
 * watcher enables the submit button from six characters up, shows a strength level and keeps
 * passwordLevel for the register request. A successful registration stores the token in AppSession
 * and SharedPreferences, posts an event, opens MainActivity and finishes; a successful reset only
 * finishes the activity.
 */
package com.dallavan.trade.login.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dallavan.trade.MainActivity;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.http.HttpManager;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.UserRegisterInfo;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.PasswordStrength;
import com.dallavan.trade.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.IntValueHolder;

public class SetPasswordFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SetPasswordFragment.class.getSimpleName();
    private EditText passwordEt;
    private Button submitBt;
    /**
     * Filled only by setRegisterInfo; both requests send them as they stand, so they are null if
     * the host never called it.
     */
    private String sequence, validateCode, mobile, countryCode;
    private String smsType;
    private TextView levelTv;
    /**
     * The text watcher keeps this in step with the field: "low" below six characters, otherwise
     * the computed level. Only registerAccount reads it.
     */
    private String passwordLevel = "low";// 密码强度 high, middle, low
    private ImageView levelIv;
    private View levelLayout;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The type is read back in onCreate; "reset_login_password" selects the reset flow, and any
     * other value, null included, selects the register flow.
     */
    public static SetPasswordFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("sms_type", type);
        SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the register body from the stored step data plus the typed password and its watched
     * strength, and sends it; the response object is cast to UserInfo and handed to
     * handleUserInfo.
     */
    private void registerAccount() {
        String password = passwordEt.getText().toString();
        UserRegisterInfo userRegisterInfo = new UserRegisterInfo();
        userRegisterInfo.setSequence(sequence);
        userRegisterInfo.setValidateCode(validateCode);
        userRegisterInfo.setCountryCode(countryCode);
        userRegisterInfo.setPasswordLevel(passwordLevel);
        userRegisterInfo.setPassword(password);
        userRegisterInfo.setMobile(mobile);
        // The display name is the mobile number itself.
        userRegisterInfo.setName(mobile);
        ApiClient.getInstance().submitRegister(userRegisterInfo)
                .subscribe(new BaseObserver(disposables) {
                    @Override
                    public void onError(Throwable e) {
                        // A refusal arrives here as an ApiException carrying the server's message.
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    // Runs on success with the server's UserInfo; the session is filled before
                    // saveLoginAndEnter, whose connection reset depends on it.
                    public void handleUserInfo(UserInfo userInfo) {
                        AppSession.setToken(userInfo.getToken());
                        AppSession.setUserInfo(userInfo);
                        saveLoginAndEnter(userInfo.getToken());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }
                });

    }

    /**
     * Unlike registerAccount, the strength is computed from the text at submit time rather than
     * taken from passwordLevel, and no name is set.
     */
    private void resetPassword() {
        String pw = passwordEt.getText().toString();
        UserRegisterInfo userRegisterInfo = new UserRegisterInfo();
        userRegisterInfo.setSequence(sequence);
        userRegisterInfo.setValidateCode(validateCode);
        userRegisterInfo.setCountryCode(countryCode);
        userRegisterInfo.setPasswordLevel(PasswordStrength.getStrengthLevel(pw));
        userRegisterInfo.setPassword(pw);
        userRegisterInfo.setMobile(mobile);
        ApiClient.getInstance().resetPhoneLoginPw(userRegisterInfo)
                .subscribe(new BaseObserver(disposables) {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    public void onResetResult(HttpResult httpResult) {
                        // A code of 0 means the reset went through; any other code shows the
                        // server's message and keeps the screen open for another try.
                        if (httpResult.getCode() == 0) {
                            ToastUtils.showToastResId(getActivity(), R.string.reset_pw_success);
                            getActivity().finish();
                        } else {
                            ToastUtils.showToast(getActivity(), httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onResetResult((HttpResult) o);
                    }
                });
    }

    /**
     * Must be called before submit; nothing here saves these values in the instance state.
     */
    public void setRegisterInfo(String sequence, String validateCode, String mobile, String countryCode) {
        this.sequence = sequence;
        this.validateCode = validateCode;
        this.mobile = mobile;
        this.countryCode = countryCode;

    }

    /**
     * Persists the login and enters the main screen; only the register success path calls it.
     */
    public void saveLoginAndEnter(String token) {
        // The socket drops the old login state and authenticates with the new token (already in
        // AppSession) before the token is written.
        HttpManager.getInstance().reset();

        Context context = getActivity();
        // login
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The token is stored encrypted through AppConfig in the "account" preferences, with the
        // phone login type and the mobile as account name; pattern_pw is overwritten so no earlier
        // value carries over, and apply writes in the background.
        editor.putString("token", AppConfig.encrypt(context, token));
        editor.putString("login_type", "phone");
        editor.putString("account_name", mobile);
        editor.putString("pattern_pw", "");
        editor.apply();

        ToastUtils.showToastResId(getActivity(), R.string.register_success);
        // Subscribers on the default EventBus receive an IntValueHolder holding 0 before this
        // activity finishes.
        EventBus.getDefault().post(new IntValueHolder(0));
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        smsType = getArguments().getString("sms_type");
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.register_step_3_frag, container, false);
        passwordEt = inflate.findViewById(R.id.setting_pw_et);
        submitBt = inflate.findViewById(R.id.submit_register_bt);
        levelTv = inflate.findViewById(R.id.tv_level);
        levelIv = inflate.findViewById(R.id.iv_level);
        levelLayout = inflate.findViewById(R.id.ll_level);
        // Runs on each edit, so the submit button and strength indicator follow the field's
        // current length.
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Six characters is the minimum: below it the button is dimmed and unclickable,
                // the indicator is hidden and the level is reset to "low".
                if (charSequence.length() >= 6) {
                    levelLayout.setVisibility(View.VISIBLE);
                    submitBt.setBackgroundResource(R.drawable.bg_login_bt);
                    submitBt.setClickable(true);
                    String strength = PasswordStrength.getStrengthLevel(charSequence.toString());
                    // The strength string maps to an index for the second switch: "high" to 0,
                    // "low" to 1, "middle" to 2; any other string leaves -1, no case matches, and
                    // passwordLevel keeps its previous value.
                    int level = -1;
                    switch (strength) {
                        case "high":
                            level = 0;
                            break;
                        case "middle":
                            level = 2;
                            break;
                        case "low":
                            level = 1;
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
                    }
                } else {
                    submitBt.setBackgroundResource(R.drawable.bg_login_bt_disable);
                    submitBt.setClickable(false);
                    levelLayout.setVisibility(View.GONE);
                    passwordLevel = "low";// 低于6位

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        submitBt.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.submit_register_bt:
                // TextUtils.equals accepts a null smsType, which falls through to registerAccount.
                if (TextUtils.equals(smsType, "reset_login_password")) {
                    resetPassword();
                } else {
                    registerAccount();
                }
                break;
        }
    }
}
