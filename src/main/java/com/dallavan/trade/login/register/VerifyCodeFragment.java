/*
 * Runs the phone-code step of sign-up or password reset: it checks the SMS or voice code the user
 * types, resends it on request, and passes a picture captcha when the server asks for one. The
 * host supplies sequence, country code and mobile through setVerifyInfo; a successful check posts
 * a LastStepEvent with them and the typed code on the default EventBus. Sending goes through
 * sendVerifyCode, which opens a captcha dialog on code 5; a passed captcha calls sendVerifyCode
 * again with the captcha's sequence and answer. A 60-second CountDownTimer, restarted on each
 * visibility and each successful send, blocks resending until it ends.
 */
package com.dallavan.trade.login.register;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.PicCaptcha;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.model.httpbody.VerifyPhoneCodeBody;
import com.dallavan.trade.model.httpbody.VerifyPicCaptchaBody;
import com.dallavan.trade.utils.LogUtils;
import com.dallavan.trade.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.LastStepEvent;

public class VerifyCodeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = VerifyCodeFragment.class.getSimpleName();
    private TextView countDownTimerTv;
    /**
     * sequence starts as the value from setVerifyInfo and is replaced by each successful send, so
     * verifyPhoneCode checks against the latest code request.
     */
    private String countryCode, mobile, sequence;
    private EditText verifyCodeEt;
    private Button nextStepBt;
    private String smsType;
    private CountDownTimer countDownTimer;
    private TextView messageTipsTv;
    private View changeVoiceLayout;
    /**
     * Set true only by the voice link and never back to false, so once chosen, every later resend
     * asks for a voice call.
     */
    private boolean isVoiceCode = false;
    /**
     * Replaced by each loaded captcha image; verifyPicCaptcha sends it with the answer, so the
     * answer must match the last image shown.
     */
    private String picCaptchaSequence;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static VerifyCodeFragment newInstance(String smsType) {
        Bundle args = new Bundle();
        args.putString("sms_type", smsType);
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests a new captcha, decodes its Base64 image into the given view and records its
     * sequence; an undecodable image keeps the old picture while the sequence still changes.
     * Errors are ignored and leave the dialog as it was.
     */
    private void loadPicCaptcha(ImageView imageView) {
        ApiClient.getInstance().queryPicCaptcha()
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    public void onCaptchaLoaded(PicCaptcha picCaptcha) {
                        byte[] decode = Base64.decode(picCaptcha.getImg(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        picCaptchaSequence = picCaptcha.getSequence();
                    }

                    @Override
                    public void onNext(Object o) {
                        onCaptchaLoaded((PicCaptcha) o);
                    }
                });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is sent with every code request in sendVerifyCode.
        smsType = getArguments().getString("sms_type");
    }

    private void verifyPhoneCode() {
        // The code that is verified is the one step three sends; later edits of the field don't
        // change it.
        String code = verifyCodeEt.getText().toString();
        VerifyPhoneCodeBody bodyCode = new VerifyPhoneCodeBody(countryCode, mobile, sequence, code);
        ApiClient.getInstance().verifyRegisterPhoneCode(bodyCode)
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    public void onVerifyResult(HttpResult httpResult) {
                        if (httpResult.getCode() == 0) {
                            // Carries the values the next step needs: the sequence, the typed
                            // code, the mobile and the country code.
                            EventBus.getDefault().post(new LastStepEvent(sequence, code, mobile, countryCode));
                        } else {
                            // Any non-zero code keeps the user on this screen with the server's
                            // message.
                            ToastUtils.showToast(getActivity(), httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onVerifyResult((HttpResult) o);
                    }
                });

    }

    /**
     * The first argument is null for plain resends and, after a passed captcha, a JSON string with
     * "sequence" and "validate_code"; the third is 1 for a voice call and 0 for SMS.
     */
    private void sendVerifyCode(String picCaptchaMessage) {
        ApiClient.getInstance().queryPhoneVerifyCode(picCaptchaMessage, countryCode, isVoiceCode ? 1 : 0, mobile, smsType)
                .subscribe(new BaseObserver(disposables) {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    public void onSendResult(HttpResult<VerifyCodeSequence> result) {

                        // Code 0 with data stores the new sequence and restarts the countdown;
                        // code 5 means a picture captcha is required; any other code shows the
                        // server's message.
                        if (result.getCode() == 0) {
                            VerifyCodeSequence codeSequence = result.getData();

                            if (codeSequence != null) {
                                sequence = codeSequence.getSequence();
                                // Relies on setUserVisibleHint having created the timer;
                                // restarting it makes the sixty seconds count from this send.
                                countDownTimer.start();
                                if (isVoiceCode) {
                                    // In voice mode the voice link is hidden and the tip names the
                                    // number to be called.
                                    changeVoiceLayout.setVisibility(View.INVISIBLE);
                                    messageTipsTv.setText(String.format(getResources().getString(R.string.please_pay_attention_to_call),
                                            countryCode, mobile));
                                }
                            }

                        } else if (result.getCode() == 5) {
                            showPicCaptchaDialog();
                        } else {
                            ToastUtils.showToast(getActivity(), result.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onSendResult((HttpResult) o);
                    }
                });
    }

    /**
     * Builds a non-cancelable dialog whose image reloads on tap; confirm passes the typed answer
     * to verifyPicCaptcha, and cancel just closes it and leaves the code unsent.
     */
    private void showPicCaptchaDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_verify_code, null, false);
        ImageView picVerifyCodeIv = view.findViewById(R.id.pic_verify_code);
        EditText verifyCodeEt = view.findViewById(R.id.verify_code_et);
        picVerifyCodeIv.setOnClickListener(view1 -> loadPicCaptcha(picVerifyCodeIv));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(view).setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                })
                .setPositiveButton(R.string.confirm, (dialogInterface, i) ->
                        verifyPicCaptcha(verifyCodeEt.getText().toString()));
        // The image request starts before the dialog shows; the result lands in the dialog's view
        // asynchronously.
        loadPicCaptcha(picVerifyCodeIv);
        builder.show();
    }

    private void verifyPicCaptcha(String captchaCode) {
        ApiClient.getInstance().verifyPicCaptcha(new VerifyPicCaptchaBody(picCaptchaSequence, captchaCode))
                .subscribe(new BaseObserver(disposables) {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logDebug(TAG, "message:" + e.getMessage());
                    }

                    public void onPicResult(HttpResult httpResult) {
                        // Only a passing answer triggers the resend; a failing code does nothing
                        // visible and an error is only logged.
                        if (httpResult.getCode() == 0) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("sequence", picCaptchaSequence);
                                object.put("validate_code", captchaCode);
                                // The captcha sequence and answer travel to sendVerifyCode as this
                                // JSON text.
                                sendVerifyCode(object.toString());
                            } catch (JSONException ignore) {
                            }
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onPicResult((HttpResult) o);
                    }
                });
    }

    private CountDownTimer createTimer() {
        // Sixty seconds in one-second ticks; in onTick the cast binds before the division, so
        // 45999 ms remaining shows as 45.
        return new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onFinish() {
                // Resending is re-enabled with a label matching the current mode.
                countDownTimerTv.setText(isVoiceCode ? R.string.replay : R.string.resend);
                countDownTimerTv.setTextColor(getResources().getColor(android.R.color.white));
                countDownTimerTv.setBackgroundResource(R.drawable.bg_short_bt);
                countDownTimerTv.setClickable(true);
                changeVoiceLayout.setVisibility(View.VISIBLE);
                // The second call wins: the voice link is hidden in voice mode and shown
                // otherwise.
                changeVoiceLayout.setVisibility(isVoiceCode ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countDownTimerTv.setBackgroundResource(R.drawable.bg_count_down_timer);
                // No resend until the countdown ends.
                countDownTimerTv.setClickable(false);
                countDownTimerTv.setTextColor(getResources().getColor(R.color.text_hint_color));
                countDownTimerTv.setText(String.format(getResources().getString(R.string.count_down_timer),
                        (int) millisUntilFinished / 1000));
            }
        };
    }

    /**
     * Must follow onCreateView, since it writes messageTipsTv; the tip shows the country code and
     * mobile the code went to.
     */
    public void setVerifyInfo(String sequence, String countryCode, String mobile) {
        this.sequence = sequence;
        this.countryCode = countryCode;
        this.mobile = mobile;
        messageTipsTv.setText(String.format(getResources().getString(R.string.send_message_tips), countryCode, mobile));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.register_step_2_frag, container, false);
        countDownTimerTv = inflate.findViewById(R.id.count_down_timer_tv);
        inflate.findViewById(R.id.register_next_step_bt).setOnClickListener(this);
        verifyCodeEt = inflate.findViewById(R.id.verify_code_et);
        nextStepBt = inflate.findViewById(R.id.register_next_step_bt);
        verifyCodeEt.addTextChangedListener(codeInputWatcher);
        messageTipsTv = inflate.findViewById(R.id.message_tips_tv);
        changeVoiceLayout = inflate.findViewById(R.id.change_voice_ll);

        inflate.findViewById(R.id.voice_tv).setOnClickListener(this);

        countDownTimerTv.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onDestroy() {
        // The timer exists only after the fragment was first shown, hence the null check;
        // cancelling stops ticks from touching views after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, a fresh 60 s countdown starts in place of the
        // running one.
        if (isVisibleToUser) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = createTimer();
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.count_down_timer_tv:
                // Ticks keep this label unclickable, so this resend fires once the countdown ends;
                // it keeps the current SMS or voice mode.
                sendVerifyCode(null);
                break;
            case R.id.register_next_step_bt:
                verifyPhoneCode();
                break;
            case R.id.voice_tv:
                isVoiceCode = true;
                sendVerifyCode(null);
                break;
        }
    }

    /**
     * Enables the next-step button as soon as the field holds any character and disables it when
     * the field is empty; the length is not checked beyond that.
     */
    private TextWatcher codeInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0) {
                nextStepBt.setBackgroundResource(R.drawable.bg_login_bt);
                nextStepBt.setClickable(true);
            } else {
                nextStepBt.setBackgroundResource(R.drawable.bg_login_bt_disable);
                nextStepBt.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
