/*
 * First step of the registration or reset flow: the user picks a country, types a phone number,
 * accepts the terms and asks for an SMS code. A successful request posts a NextStepEvent with the
 * code sequence, country key and phone, which the hosting activity uses to advance. When the
 * server answers code 5, a picture captcha dialog is shown; its answer is verified, and on success
 * the SMS request is sent again with the captcha sequence and text as JSON. The country picker
 * returns through onActivityResult, and the checkbox and phone field together gate the request
 * button.
 */
package com.dallavan.trade.login.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.login.PickCountryActivity;
import com.dallavan.trade.model.CityEntity;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.PicCaptcha;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.model.httpbody.VerifyPicCaptchaBody;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.LogUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.utils.ValidateUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.NextStepEvent;

public class RegisterStep1Fragment extends Fragment implements View.OnClickListener {
    private final static String TAG = RegisterStep1Fragment.class.getSimpleName();
    /**
     * Starts as an empty entity until the picker returns one; requestPhoneVerifyCode reads its
     * key.
     */
    private CityEntity country = new CityEntity();
    private TextView countryTv;
    private EditText phoneEt;
    private Button verifyCodeBt;
    /**
     * Sequence of the captcha image last loaded. verifyPicCaptcha sends it with the typed text, so
     * reloading the image replaces the captcha the text is checked against.
     */
    private String picCaptchaSequence;
    private String smsType;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * sms_type goes into the arguments so it is kept with the fragment and read back in onCreate.
     */
    public static RegisterStep1Fragment newInstance(String smsType) {
        RegisterStep1Fragment fragment = new RegisterStep1Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("sms_type", smsType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadPicCaptcha(ImageView imageView) {
        ApiClient.getInstance().queryPicCaptcha()
                .subscribe(new BaseObserver() {
                    public void handleResult(PicCaptcha picCaptcha) {
                        // The image arrives as Base64 text. If the bytes are not a decodable image
                        // the previous picture stays, but the new sequence is still stored.
                        byte[] imageBytes = Base64.decode(picCaptcha.getImg(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        picCaptchaSequence = picCaptcha.getSequence();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((PicCaptcha) o);
                    }
                });
    }

    private void showPicCaptchaDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View layout = layoutInflater.inflate(R.layout.layout_verify_code, null, false);
        ImageView imageView = layout.findViewById(R.id.pic_verify_code);
        final EditText editText = layout.findViewById(R.id.verify_code_et);
        // Tapping the picture loads a new captcha into the same ImageView.
        imageView.setOnClickListener(view -> loadPicCaptcha(imageView));
        // Not cancelable, so the dialog closes only through its buttons: cancel just dismisses,
        // and confirm verifies what was typed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(layout)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    verifyPicCaptcha(editText.getText().toString());
                });
        // The first image is requested before the dialog is shown, into the view the dialog will
        // display.
        loadPicCaptcha(imageView);
        builder.show();
    }

    private void requestPhoneVerifyCode(String picCaptchaJson) {
        // Read once and captured, so the event carries the number that was actually sent even if
        // the field changes while the request is pending.
        String phone = phoneEt.getText().toString();
        // Only a country key of "86" gets the local phone format check; other keys go to the
        // server as typed.
        if (country.getKey().equals("86") && !ValidateUtils.isValidPhone(phone)) {
            ToastUtils.showToastResId(getActivity(), R.string.correct_phone);
        } else {
            // picCaptchaJson is null on the first try and holds the captcha JSON on a retry;
            // smsType from the arguments is passed through unchanged.
            ApiClient.getInstance()
                    .queryPhoneVerifyCode(picCaptchaJson, country.getKey(), 0, phone, smsType)
                    .subscribe(new BaseObserver(disposables) {
                        public void handleResult(HttpResult<VerifyCodeSequence> result) {
                            if (result.getCode() == 0) {
                                VerifyCodeSequence verifyCodeSequence = result.getData();
                                // RegisterActivity subscribes to this event, hands the data to the
                                // verify-code page and moves the pager forward.
                                EventBus.getDefault().post(new NextStepEvent(verifyCodeSequence.getSequence(), country.getKey(), phone));
                            } else if (result.getCode() == 5) {
                                // Code 5 opens the captcha dialog, whose success calls this method
                                // again. Other non-zero codes show the server's message.
                                showPicCaptchaDialog();
                            } else {
                                ToastUtils.showToast(getActivity(), result.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ToastUtils.showToast(getActivity(), throwable.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((HttpResult) o);
                        }
                    });
        }
    }

    private void verifyPicCaptcha(String code) {
        ApiClient.getInstance().verifyPicCaptcha(new VerifyPicCaptchaBody(picCaptchaSequence, code))
                .subscribe(new BaseObserver(disposables) {
                    public void handleResult(HttpResult result) {
                        // Only code 0 continues. Any other answer leaves the dialog closed with no
                        // new request, so the user has to tap the request button again.
                        if (result.getCode() == 0) {
                            try {
                                // Builds the retry JSON from the stored sequence and the typed
                                // code; for example, sequence abc and code x7k2 give
                                // {"sequence":"abc","validate_code":"x7k2"}.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("sequence", picCaptchaSequence);
                                jsonObject.put("validate_code", code);
                                requestPhoneVerifyCode(jsonObject.toString());
                            } catch (JSONException exception) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.logDebug(TAG, "message:" + throwable.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 is the request code used when opening PickCountryActivity in onClick; a cancelled
        // pick keeps the current country.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK) {
                country = (CityEntity) data.getSerializableExtra("pick_country");
                if (country != null) {
                    // The label shows the value, then the key after a plus; for example, value
                    // Country and key 12 give "Country +12".
                    countryTv.setText(country.getValue() + " +" + country.getKey());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_phone_country_rl:
                Intent chooseCountryIntent = new Intent(getActivity(), PickCountryActivity.class);
                // The current country goes to the picker as "entity".
                chooseCountryIntent.putExtra("entity", country);
                startActivityForResult(chooseCountryIntent, 256);
                break;
            case R.id.get_phone_verify_code_bt:
                // A null captcha JSON marks the first attempt; the captcha path supplies JSON on
                // the retry.
                requestPhoneVerifyCode(null);
                break;
            case R.id.tv_dallavan_service:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 554);
                // The base URL comes from the trade.web.url system property, with a built-in
                // default, and the terms page path is appended.
                intent.putExtra("url", System.getProperty("trade.web.url", "https://m.trade.example") + "/pages/agreement/term.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsType = getArguments().getString("sms_type");
    }

    @Override
    public void onDestroy() {
        // Drops pending SMS-request and captcha-check answers so they don't reach a destroyed
        // fragment.
        disposables.clear();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_step_1_frag, container, false);
        view.findViewById(R.id.get_phone_verify_code_bt).setOnClickListener(this);
        view.findViewById(R.id.register_phone_country_rl).setOnClickListener(this);
        view.findViewById(R.id.tv_dallavan_service).setOnClickListener(this);
        verifyCodeBt = view.findViewById(R.id.get_phone_verify_code_bt);
        // setOnClickListener above makes the button clickable, so it is turned off again here
        // until the checkbox and phone field allow it.
        verifyCodeBt.setClickable(false);
        countryTv = view.findViewById(R.id.register_phone_country_tv);
        phoneEt = view.findViewById(R.id.register_phone_et);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking always disables the button; checking enables it only if a phone
                // number is already typed, otherwise it stays off.
                if (!checked) {
                    verifyCodeBt.setClickable(false);
                    verifyCodeBt.setBackgroundResource(R.drawable.bg_login_bt_disable);
                } else {
                    if (phoneEt.getText().length() > 0) {
                        verifyCodeBt.setClickable(true);
                        verifyCodeBt.setBackgroundResource(R.drawable.bg_login_bt);
                    }
                }
            }
        });
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirror of the checkbox rule: the button is live only when the phone field is
                // non-empty and the box is checked.
                if (charSequence.length() == 0 || !checkBox.isChecked()) {
                    verifyCodeBt.setClickable(false);
                    verifyCodeBt.setBackgroundResource(R.drawable.bg_login_bt_disable);
                } else {
                    verifyCodeBt.setClickable(true);
                    verifyCodeBt.setBackgroundResource(R.drawable.bg_login_bt);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }
}
