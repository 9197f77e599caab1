/*
 * Confirms a new phone number with an SMS code. The phone and country code arrive as fragment
 * arguments. The form enables its verify button only while the code field has text, and a code is
 * requested through TwoFactorOnlySmsLayout as soon as the screen appears. On click, the code, the
 * layout's sequence, the phone and the country code go to addNewMobile or modifyMobile. On success
 * the activity closes; on failure a message is shown. onDestroy stops the layout's timer and
 * clears pending subscriptions.
 */
package com.dallavan.trade;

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

import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.VerifyPhoneCodeBody;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorOnlySmsLayout;

import io.reactivex.disposables.CompositeDisposable;

public class VerifyNewPhoneFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = VerifyNewPhoneFragment.class.getSimpleName();
    private String phone;
    private String countryCode;
    private TwoFactorOnlySmsLayout verifyLayout;
    private TextView bindedPhoneTips;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Phone and country code travel in the arguments Bundle, which the system keeps when it
     * recreates the fragment. onCreate reads them back under the same keys.
     */
    public static VerifyNewPhoneFragment newInstance(String phone, String countryCode) {
        VerifyNewPhoneFragment frag = new VerifyNewPhoneFragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("country_code", countryCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are set only by newInstance, so a fragment built another way has none and
        // fails here.
        phone = args.getString("phone");
        countryCode = args.getString("country_code");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.verify_new_phone_frag, container, false);
        Button verifyBt = rootView.findViewById(R.id.next_step_bt);
        verifyBt.setText(R.string.verify);
        verifyBt.setOnClickListener(this);
        verifyLayout = rootView.findViewById(R.id.two_factor_layout);

        bindedPhoneTips = rootView.findViewById(R.id.binded_phone_tips_tv);
        // The placeholder in the format string receives the phone number the code is sent to.
        bindedPhoneTips.setText(String.format(getString(R.string.sended_verify_code_tips), phone));

        verifyLayout.setVerifyType("edit_new_mobile");
        verifyLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code enables the button, and an empty field disables it again. No
                // length is checked, so a single typed digit is enough to submit.
                if (s.length() == 0) {
                    verifyBt.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                    verifyBt.setClickable(false);
                    verifyBt.setEnabled(false);
                } else {
                    verifyBt.setBackgroundResource(R.drawable.bg_bt_rec);
                    verifyBt.setClickable(true);
                    verifyBt.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // verifyLayout was assigned in onCreateView, which runs before this method. The code is
        // requested as soon as the screen appears, without the user tapping anything.
        verifyLayout.setPhoneInfo(countryCode, phone);
        verifyLayout.requestVerifyCode(null, false, countryCode, phone);
    }

    @Override
    public void onDestroy() {
        // Without disposables.clear, a reply arriving after the fragment detaches would call
        // getActivity(), which then returns null.
        verifyLayout.cancelTimer();
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // AppSession.userInfo must already be loaded, because getMobile is called on it without a
        // null check.
        switch (v.getId()) {
            case R.id.next_step_bt:
                // An account with no mobile goes through addNewMobile, and one that already has a
                // mobile goes through modifyMobile.
                if (TextUtils.isEmpty(AppSession.userInfo.getMobile())) {
                    bindPhone();
                } else {
                    rebindPhone();
                }
                break;
        }
    }

    private void bindPhone() {
        String verifyCode = verifyLayout.getVerifyEtText().toString();
        // The code is read from the field at click time and sent together with the layout's
        // verification sequence, the country code and the phone number.
        VerifyPhoneCodeBody body = new VerifyPhoneCodeBody(countryCode, phone, verifyLayout.getVerifyCodeSequence(), verifyCode);
        ApiClient.getInstance().addNewMobile(body).subscribe(new BaseObserver<HttpResult>(disposables) {
            @Override
            public void onNext(HttpResult httpResult) {
                // Code 0 means success: a toast is shown, the layout's timer stops and the host
                // activity closes. Any other code leaves the screen open and shows the server's
                // message.
                if (httpResult.getCode() == 0) {
                    ToastUtils.showToastResId(getActivity(), R.string.bind_phone_success);
                    verifyLayout.cancelTimer();
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), httpResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures of the request itself arrive here rather than in onNext, and the
                // exception's message is shown.
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * Differs from bindPhone only in the ApiClient call, so any change to result handling belongs
     * in both methods.
     */
    private void rebindPhone() {
        String verifyCode = verifyLayout.getVerifyEtText().toString();
        // Same request body as bindPhone, but sent to modifyMobile.
        VerifyPhoneCodeBody body = new VerifyPhoneCodeBody(countryCode, phone, verifyLayout.getVerifyCodeSequence(), verifyCode);
        ApiClient.getInstance().modifyMobile(body).subscribe(new BaseObserver<HttpResult>(disposables) {
            @Override
            public void onNext(HttpResult httpResult) {
                if (httpResult.getCode() == 0) {
                    ToastUtils.showToastResId(getActivity(), R.string.bind_phone_success);
                    verifyLayout.cancelTimer();
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), httpResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
        });
    }
}
