/*
 * Lets the user set a trade password for the first time or change an existing one, with the
 * profile's has-trade-password flag choosing the mode at each decision. Text changes in the two
 * password fields and the two-factor field run one watcher that enables the next-step button. A
 * click then checks that the two passwords match and sends either an add or a modify request
 * carrying the code from TwoFactorLayout in its SMS or authenticator slot. Success shows a toast
 * and closes the activity, while failure resets the two-factor widget. onDestroy stops its timer
 * and drops pending answers.
 */
package com.dallavan.trade.login;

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

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.httpbody.AddTradePwBody;
import com.dallavan.trade.model.httpbody.ModifyTradePwBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

import io.reactivex.disposables.CompositeDisposable;

public class ModifyTradePwFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = ModifyTradePwFragment.class.getSimpleName();
    private EditText newPwEt;
    private EditText confirmPwEt;
    private Button nextStepBt;
    private EditText et_id_name;
    private EditText et_id_number;
    private TwoFactorLayout twoFactorLayout;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** The signed-in profile; an empty one while none has loaded (a fresh start restores only the token). */
    private static UserInfo profile() {
        return AppSession.userInfo != null ? AppSession.userInfo : new UserInfo();
    }

    /**
     * One watcher is attached to the new-password field, the confirm field and the two-factor code
     * field, so s is whichever of those just changed and its length stands in for that field being
     * non-empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // First-time set: only the new password, the changed field and a valid two-factor
            // state are needed. For example, a new password of 123 plus a valid code is enough,
            // and the confirm field need not be filled unless it is the one being edited; a
            // mismatch is caught later by isPasswordMatch.
            if (!profile().isHas_trade_password() && s.length() > 0 && !TextUtils.isEmpty(newPwEt.getText().toString())
                    && twoFactorLayout.isVerifyValid()) {
                nextStepBt.setBackgroundResource(R.drawable.bg_bt_rec);
                nextStepBt.setClickable(true);
                nextStepBt.setEnabled(true);
            } else if (profile().isHas_trade_password() && !TextUtils.isEmpty(profile().getId_name()) && s.length() > 0 && !TextUtils.isEmpty(newPwEt.getText().toString())
                    && !TextUtils.isEmpty(confirmPwEt.getText().toString()) && !TextUtils.isEmpty(et_id_name.getText().toString()) && !TextUtils.isEmpty(et_id_number.getText().toString()) && twoFactorLayout.getVerifyEtText().length() > 0) {
                nextStepBt.setBackgroundResource(R.drawable.bg_bt_rec);
                nextStepBt.setClickable(true);
                nextStepBt.setEnabled(true);
            } else if (profile().isHas_trade_password() && TextUtils.isEmpty(profile().getId_name()) && s.length() > 0 && !TextUtils.isEmpty(newPwEt.getText().toString())
                    && !TextUtils.isEmpty(confirmPwEt.getText().toString()) && twoFactorLayout.getVerifyEtText().length() > 0) {
                nextStepBt.setBackgroundResource(R.drawable.bg_bt_rec);
                nextStepBt.setClickable(true);
                nextStepBt.setEnabled(true);
            } else if (!profile().isHas_trade_password() && TextUtils.isEmpty(profile().getId_name()) && s.length() > 0 && !TextUtils.isEmpty(newPwEt.getText().toString())
                    && twoFactorLayout.getVerifyEtText().length() > 0) {
                nextStepBt.setBackgroundResource(R.drawable.bg_bt_rec);
                nextStepBt.setClickable(true);
                nextStepBt.setEnabled(true);
            } else {
                // Any other combination disables the button and swaps in the disabled background,
                // so the look follows the same rule as clickability.
                nextStepBt.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                nextStepBt.setClickable(false);
                nextStepBt.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Plain string equality, so two empty fields also match; the watcher normally keeps the button
     * disabled until the new password is filled.
     */
    private boolean isPasswordMatch() {
        return TextUtils.equals(newPwEt.getText().toString(), confirmPwEt.getText().toString());
    }

    private void submitAddTradePw() {
        AddTradePwBody addTradePwBody;
        // The same kind of SmsCaptcha holder goes into the second slot in SMS mode and the third
        // in authenticator mode, with the other slot null.
        if (!twoFactorLayout.isGoogleAuthMode()) {
            addTradePwBody = new AddTradePwBody(newPwEt.getText().toString(),
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(),
                            twoFactorLayout.getVerifyEtText().toString()), null);
        } else {
            addTradePwBody = new AddTradePwBody(newPwEt.getText().toString(),
                    null,
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(),
                            twoFactorLayout.getVerifyEtText().toString()));
        }
        ApiClient.getInstance().addTradePw(addTradePwBody).subscribe(new BaseObserver(disposables) {
            public void handleResult(HttpResult baseModel) {
                if (baseModel.getCode() == 0) {
                    if (profile().isHas_trade_password())
                        ToastUtils.showToastResId(getActivity(), R.string.modify_success);
                    else {
                        ToastUtils.showToastResId(getActivity(), R.string.setting_success);
                    }
                    // The flag is raised after success so later decisions that read profile()
                    // treat the password as existing.
                    profile().setHas_trade_password(true);
                    getActivity().finish();
                } else {
                    // Rejections show the server message and then reset the two-factor widget;
                    // transport errors reset it without a message.
                    ToastUtils.showToast(getActivity(), baseModel.getMessage());
                    twoFactorLayout.resetState();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                twoFactorLayout.resetState();
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }
        });
    }

    private void submitModifyTradePw() {
        ModifyTradePwBody modifyTradePwBody;
        if (!twoFactorLayout.isGoogleAuthMode()) {
            // Unlike the add body, this one also carries the typed identity name and number, read
            // straight from their fields.
            modifyTradePwBody = new ModifyTradePwBody(newPwEt.getText().toString(), et_id_name.getText().toString(), et_id_number.getText().toString(),
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(),
                            twoFactorLayout.getVerifyEtText().toString()), null);
        } else {
            modifyTradePwBody = new ModifyTradePwBody(newPwEt.getText().toString(), et_id_name.getText().toString(), et_id_number.getText().toString(),
                    null,
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(),
                            twoFactorLayout.getVerifyEtText().toString()));
        }
        ApiClient.getInstance().modifyTradePw(modifyTradePwBody).subscribe(new BaseObserver(disposables) {
            public void handleResult(HttpResult baseModel) {
                if (baseModel.getCode() == 0) {
                    if (profile().isHas_trade_password())
                        ToastUtils.showToastResId(getActivity(), R.string.modify_success);
                    else {
                        ToastUtils.showToastResId(getActivity(), R.string.setting_success);
                    }
                    // Unlike the add path, this leaves the flag unchanged, since a password
                    // already existed.
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), baseModel.getMessage());
                    twoFactorLayout.resetState();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                twoFactorLayout.resetState();
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_step_bt:
                // The match is checked before choosing add or modify, so a mismatch never reaches
                // the server and only shows a toast.
                if (isPasswordMatch()) {
                    if (profile().isHas_trade_password()) {
                        submitModifyTradePw();
                    } else {
                        submitAddTradePw();
                    }
                } else {
                    ToastUtils.showToastResId(getActivity(), R.string.twice_pw_not_same);
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_capital_pw_frag, container, false);
        newPwEt = view.findViewById(R.id.capital_password_repeat_et);
        confirmPwEt = view.findViewById(R.id.et_confirm_pw);
        newPwEt.addTextChangedListener(textWatcher);
        confirmPwEt.addTextChangedListener(textWatcher);
        nextStepBt = view.findViewById(R.id.next_step_bt);
        nextStepBt.setOnClickListener(this);
        et_id_name = view.findViewById(R.id.et_id_name);
        et_id_number = view.findViewById(R.id.et_id_number);
        // The button starts disabled until a watcher run enables it.
        nextStepBt.setEnabled(false);
        twoFactorLayout = view.findViewById(R.id.two_factor_layout);
        // The verify type given to TwoFactorLayout follows the same flag as submit:
        // edit_trade_password for a change, add_trade_password for a first set.
        if (profile().isHas_trade_password()) {
            twoFactorLayout.setVerifyType("edit_trade_password");
        } else {
            twoFactorLayout.setVerifyType("add_trade_password");
            // A first-time set hides the tips and both identity rows, matching the watcher
            // branches that don't require those fields.
            view.findViewById(R.id.rl_tips).setVisibility(View.GONE);
            view.findViewById(R.id.rl_et_id_name).setVisibility(View.GONE);
            view.findViewById(R.id.rl_et_id_number).setVisibility(View.GONE);
        }
        // Attached once twoFactorLayout is found, so edits to the code also rerun the enable
        // check.
        twoFactorLayout.addTextWatcher(textWatcher);
        return view;
    }

    @Override
    public void onDestroy() {
        // The widget's timer is cancelled and pending add or modify answers are dropped before the
        // fragment goes, so they don't reach getActivity() after destruction.
        twoFactorLayout.cancelTimer();
        disposables.clear();
        super.onDestroy();
    }
}
