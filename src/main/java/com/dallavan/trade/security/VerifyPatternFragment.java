/*
 * Checks the user against the pattern stored in the "account" preferences, with the login password
 * as a fallback. onActivityCreated loads the saved pattern string. Each completed pattern,
 * converted the same way as when it was set, either matches and calls onVerified or shows an error
 * tip. The forgot-pattern link opens a password dialog whose server check, on code 0, leads to the
 * same onVerified, and verifyType from the arguments decides what success does.
 */
package com.dallavan.trade.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.ModifyLoginPwBody;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.patternlockview.view.PatternLockView;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import unnamed.PatternLockListener;

public class VerifyPatternFragment extends Fragment implements View.OnClickListener {
    /**
     * Loaded in onActivityCreated with a non-null default, from the same preferences and key that
     * SetPatternFragment writes, so the equals call below does not run on null.
     */
    private String savedPattern;
    /**
     * 0 returns RESULT_OK to the caller and 1 opens the next screen; any other value makes a
     * successful check do nothing.
     */
    private int verifyType;
    private PatternLockView patternLockView;
    private TextView tipsText;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();
    PatternLockListener patternListener = new PatternLockListener() {
        @Override
        public void onPatternComplete(List<Integer> patternList) {
            String pattern = patternToString(patternList);
            // A wrong pattern only changes the tip: no count of attempts is kept, and the drawn
            // pattern is not cleared here.
            if (savedPattern.equals(pattern)) {
                onVerified();
            } else {
                tipsText.setText(R.string.verify_pattern_pw_error);
                tipsText.setTextColor(getResources().getColor(R.color.wrong_pattern_pw));
            }
        }

        @Override
        public void onPatternError(String errorMessage) {

        }
    };

    /**
     * Stored under verify_pattern_type so onCreate can read it back, including after the fragment
     * is recreated.
     */
    public static VerifyPatternFragment newInstance(int type) {

        Bundle args = new Bundle();
        args.putInt("verify_pattern_type", type);
        VerifyPatternFragment fragment = new VerifyPatternFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private String patternToString(List<Integer> patternList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Integer i : patternList) {
            stringBuffer.append(i);
        }
        return stringBuffer.toString();
    }

    /**
     * Type 0 hands RESULT_OK back to whatever started the activity and closes it. Type 1 opens
     * CommonActivity with fragment type 531 and closes this activity, so going back skips the
     * check.
     */
    public void onVerified() {
        if (verifyType == 0) { // 校验成功
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (verifyType == 1) {
            Intent intent = new Intent(getActivity(), CommonActivity.class);
            intent.putExtra("fragment_type", 531);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Used by the forgot-pattern dialog. A code of 0 counts the same as drawing the right pattern;
     * any other code, or a failed request, only shows a toast.
     */
    public void verifyLoginPassword(String password) {
        ApiClient.getInstance().verifyLoginPw(new ModifyLoginPwBody(password)).subscribe(new BaseObserver<HttpResult>(disposables) {
            public void onSuccess(HttpResult httpResult) {
                if (httpResult.getCode() == 0) {
                    onVerified();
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
        });
    }

    /**
     * The positive button gets an empty listener from the builder because AlertDialog closes
     * itself after such a listener runs. getButton returns the button only once show() has run,
     * and replacing its click listener there lets an empty entry keep the dialog open with a
     * toast.
     */
    public void showForgetPasswordDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edittext, null);
        final EditText passwordEditText = view.findViewById(R.id.et_pw);
        passwordEditText.setHint(R.string.input_login_pw);
        dialog.setView(view);
        dialog.setTitle(R.string.verify_login_pw);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> {
        });
        dialog.setCancelable(true);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog12, which) -> {
            dialog.dismiss();
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    verifyLoginPassword(passwordEditText.getText().toString());
                    // The dialog is dismissed right after the request is sent, not when the answer
                    // arrives, so a wrong password shows its toast with the dialog already gone.
                    dialog.dismiss();
                } else {
                    ToastUtils.showToastResId(getActivity(), R.string.pw_can_not_be_null);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedPattern = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("pattern_pw", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pattern_tv:
                showForgetPasswordDialog();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyType = getArguments().getInt("verify_pattern_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verify_pattern_frag, container, false);
        patternLockView = view.findViewById(R.id.pattern_lock);
        tipsText = view.findViewById(R.id.tv_tips);
        patternLockView.setPatternLockListener(patternListener);
        view.findViewById(R.id.forget_pattern_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
