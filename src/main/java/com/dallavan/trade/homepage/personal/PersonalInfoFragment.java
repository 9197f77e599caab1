/*
 * Shows the signed-in user's phone, email, nickname and verification level from
 * AppSession.userInfo, and sends taps on its rows to other pages, dialogs or logout. onResume
 * calls fetchUserInfo, which stores a fresh profile in AppSession and redraws the rows through
 * refreshInfo. A 401 answer travels over EventBus to onSessionEvent, which logs out. The fragment
 * stays registered on the bus from onCreate to onDestroy. Nickname edits go through showNickDialog
 * and then updateNickName.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.httpbody.UserInfoBody;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.IntValueHolder;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {

    private TextView nickNameText;
    private TextView mobileText;
    private TextView emailText;
    private RelativeLayout emailBindLayout;
    /**
     * Built on first use in showExitDialog and reused after that.
     */
    private BottomSheetDialog exitDialog;
    private TextView verifyStatusText;

    /**
     * The neutral button's listener does nothing itself; the AlertDialog closes on its own when
     * the button is pressed.
     */
    private void showMessageDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(resId);
        builder.setNeutralButton(R.string.i_know, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Reads AppSession.userInfo without a null check. Its only caller is fetchUserInfo's success
     * branch, after the profile has been stored.
     */
    private void refreshInfo() {
        if (TextUtils.isEmpty(AppSession.userInfo.getMobile())) {
            mobileText.setText(R.string.unbinded_phone);
        } else {
            mobileText.setText(AppSession.userInfo.getMobile());
        }

        // The literal "None" counts as no email. The email row only has a click listener in this
        // case, so its tips dialog is reachable only while the email is unbound.
        if (TextUtils.isEmpty(AppSession.userInfo.getEmail()) || TextUtils.equals("None", AppSession.userInfo.getEmail())) {
            emailText.setText(R.string.unbinded_email);
            emailBindLayout.setOnClickListener(this);
        } else {
            emailText.setText(AppSession.userInfo.getEmail());
            emailBindLayout.setOnClickListener(null);
        }

        // An empty name leaves the text that is already shown.
        if (!TextUtils.isEmpty(AppSession.userInfo.getName())) {
            nickNameText.setText(AppSession.userInfo.getName());
        }

        // The senior level is checked first, so a user with both a senior identity and an id name
        // shows as senior. An id name alone shows primary, and neither shows not verified.
        if (AppSession.userInfo.isHas_senior_identity()) {
            verifyStatusText.setText(R.string.senior);
        } else if (!TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
            verifyStatusText.setText(R.string.primary);
        } else {
            verifyStatusText.setText(R.string.has_not_verified);
        }
    }

    /**
     * Confirming closes the sheet, then logs out through AppConfig and finishes the activity.
     * Cancel only closes the sheet.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new BottomSheetDialog(getActivity());
            View exitView = getActivity().getLayoutInflater().inflate(R.layout.layout_exit_login_dialog, null);
            exitView.findViewById(R.id.confirm_exit_tv).setOnClickListener(v -> {
                dismissExitDialog();
                AppConfig.logout(getActivity());
                getActivity().finish();
            });
            exitView.findViewById(R.id.cancel_exit_tv).setOnClickListener(v -> dismissExitDialog());
            exitDialog.setContentView(exitView);
        }
        exitDialog.show();
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    public void fetchUserInfo() {
        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver<HttpResult<UserInfo>>() {
            @Override
            public void onNext(HttpResult<UserInfo> result) {
                handleResult(result);
            }

            private void handleResult(HttpResult<UserInfo> result) {
                // A 401 posts an IntValueHolder(3) event (onSessionEvent logs out) instead of
                // updating the page. Other codes and errors are ignored.
                if (result.getCode() == 0) {
                    AppSession.setUserInfo(result.getData());
                    refreshInfo();
                } else if (result.getCode() == 401) {
                    EventBus.getDefault().post(new IntValueHolder(3));
                }
            }

            // Network errors are dropped, and the rows keep their previous values.
            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * The positive button gets an empty listener so the button exists. After show() it gets a
     * listener of its own, which stops the dialog from closing automatically.
     */
    public void showNickDialog(String name) {
        final AlertDialog d = new AlertDialog.Builder(getActivity()).create();
        View nickDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edittext, null);
        final EditText nickEditText = nickDialogView.findViewById(R.id.et_pw);
        nickEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        d.setView(nickDialogView);
        d.setTitle(R.string.nick_name);
        d.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> {
        });
        d.setCancelable(true);
        d.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> d.dismiss());
        d.show();

        // 替换确定按钮的点击处理，昵称为空时对话框不关闭
        Button button = d.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickName = nickEditText.getText().toString();
                // Only an empty string is refused, so a name made only of spaces is sent.
                if (!TextUtils.isEmpty(nickEditText.getText().toString())) {
                    updateNickName(nickName);
                    d.dismiss();
                } else {
                    ToastUtils.showToastResId(getActivity(), R.string.name_can_not_be_null);
                }
            }
        });
    }

    /**
     * On code 0 only the text view changes; AppSession.userInfo keeps the old name until the next
     * fetchUserInfo. On failure the server's message or the error message is shown.
     */
    public void updateNickName(String nickName) {
        ApiClient.getInstance().modifyUserInfo(new UserInfoBody(null,nickName) ).subscribe(new BaseObserver<HttpResult>() {
            @Override
            public void onNext(HttpResult result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getActivity(), e.getMessage());
            }

            private void handleResult(HttpResult result) {
                if (result.getCode() == 0) {
                    nickNameText.setText(nickName);
                    ToastUtils.showToastResId(getActivity(), R.string.modify_success);
                } else {
                    ToastUtils.showToast(getActivity(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // On a fresh start the token is restored but the profile is not: only logging out works
        // until fetchUserInfo has stored it.
        if (AppSession.userInfo == null && v.getId() != R.id.exit_rl) {
            return;
        }
        switch (v.getId()) {
            case R.id.bind_phone_rl:
                intent = new Intent(getActivity(), CommonActivity.class);

                // The first page is chosen only when neither a mobile number nor a protect type is
                // set. Either one being set leads to the other page.
                if (TextUtils.isEmpty(AppSession.userInfo.getMobile()) && TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    intent.putExtra("fragment_type", 564);
                } else {
                    intent.putExtra("fragment_type", 512);
                }
                startActivity(intent);
                break;
            case R.id.bind_email_rl:
                showMessageDialog(R.string.bind_email_tips);
                break;
            case R.id.rl_nick:
                showNickDialog(AppSession.userInfo.getName());
                break;
            case R.id.exit_rl:
                showExitDialog();
                break;
            case R.id.name_verified_rl:
                intent = new Intent(getActivity(), CommonActivity.class);
                // The page opened depends only on whether an id name is set.
                if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
                    intent.putExtra("fragment_type", 517);
                } else {
                    intent.putExtra("fragment_type", 518);
                }
                startActivity(intent);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_personal_info, container, false);
        view.findViewById(R.id.bind_phone_rl).setOnClickListener(this);
        mobileText = view.findViewById(R.id.binded_phone_tv);
        nickNameText = view.findViewById(R.id.tv_nick_name);
        emailText = view.findViewById(R.id.binded_email);
        verifyStatusText = view.findViewById(R.id.name_verified_status);
        view.findViewById(R.id.rl_nick).setOnClickListener(this);
        view.findViewById(R.id.exit_rl).setOnClickListener(this);
        view.findViewById(R.id.name_verified_rl).setOnClickListener(this);
        // The email row gets its click listener later, in refreshInfo, and not here.
        emailBindLayout = view.findViewById(R.id.bind_email_rl);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment registers in onCreate and unregisters in onDestroy, so it keeps receiving
        // events while its view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Value 3 is posted when the profile answers 401: the server no longer knows the session, so it
     * ends here as the exit row's logout does. Other values are ignored.
     */
    @Subscribe
    public void onSessionEvent(IntValueHolder holder) {
        if (holder.getValue() == 3) {
            AppConfig.logout(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so changes made on pages opened from here show when the
        // user comes back.
        fetchUserInfo();
    }
}
