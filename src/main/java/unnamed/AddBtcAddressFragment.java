/*
 * Adds an address for the coin type given to newInstance: the user types or scans an address, adds
 * remarks and a two-factor code, and submit posts them with ApiClient.addBtcAddress. The coin type
 * travels in the fragment arguments and onCreate reads it back. Scanning first asks for the camera
 * permission if it is missing, then opens the QR capture screen. Its result fills the address
 * field, which re-runs the shared watcher that sets whether the add button is clickable.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.AddBtcAddressBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

public class AddBtcAddressFragment extends Fragment implements View.OnClickListener {
    private Button addButton;
    private EditText addressEdit;
    private EditText remarksEdit;
    private TwoFactorLayout twoFactorLayout;
    /**
     * onCreate reads this from the "coin_type" argument without a null check, so the fragment must
     * be created through newInstance.
     */
    private String coinType;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Toggles clickability, not enabled state. It needs the address non-empty, the
            // two-factor check to pass, and a non-empty code.
            if (addressEdit.length() > 0 &&
                    twoFactorLayout.isVerifyValid() &&
                    twoFactorLayout.getVerifyEtText().length() > 0) {
                addButton.setBackgroundResource(R.drawable.bg_bt_rec);
                addButton.setClickable(true);
            } else {
                addButton.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                addButton.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeping the coin type in the arguments lets it survive when the system recreates the
     * fragment.
     */
    public static AddBtcAddressFragment newInstance(String coinType) {
        AddBtcAddressFragment fragment = new AddBtcAddressFragment();
        Bundle args = new Bundle();
        args.putString("coin_type", coinType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without the camera grant, this requests it with code 1 and leaves scanning to
     * onRequestPermissionsResult; with the grant, it scans at once.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            startScan();
        }
    }

    private void startScan() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // Request code 0x105 is the one onActivityResult looks for.
        startActivityForResult(intent, 0x105);
    }

    private void submit() {
        AddBtcAddressBody body;
        // The captcha goes in the fifth constructor argument in Google-auth mode and in the fourth
        // otherwise, with null in the other. Remarks may be an empty string.
        if (twoFactorLayout.isGoogleAuthMode()) {
            body = new AddBtcAddressBody(addressEdit.getText().toString(),
                    coinType,
                    remarksEdit.getText().toString(),
                    null,
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()));
        } else {
            body = new AddBtcAddressBody(addressEdit.getText().toString(),
                    coinType,
                    remarksEdit.getText().toString(),
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()),
                    null);
        }
        ApiClient.getInstance().addBtcAddress(body).subscribe(new BaseObserver() {
            public void handleResult(HttpResult httpResponse) {
                // Code 0 closes the host activity; other codes show the server message, and
                // transport errors theirs.
                if (httpResponse.getCode() == 0) {
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), httpResponse.getMessage());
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x105: result of the QR code scanner
        if (requestCode == 0x105) {
            // A result with no intent or no extras is ignored.
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            // result_type 1 carries the decoded text in result_string, which must be non-null.
            // setText fires the watcher, and the cursor is placed after the text. result_type 2
            // shows a long toast, and other values are ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                addressEdit.setText(result);
                addressEdit.setSelection(result.length());
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bt:
                submit();
                break;
            case R.id.iv_scan:
                checkCameraPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        coinType = args.getString("coin_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_btc_address_frag, container, false);
        addressEdit = v.findViewById(R.id.btc_address_et);
        remarksEdit = v.findViewById(R.id.address_remarks_et);
        addButton = v.findViewById(R.id.add_bt);
        addButton.setOnClickListener(this);
        // setOnClickListener made it clickable; the form starts empty.
        addButton.setClickable(false);
        // The watcher listens to the address field and, through addTextWatcher, to the two-factor
        // input, so an edit in either re-evaluates the button.
        addressEdit.addTextChangedListener(textWatcher);
        v.findViewById(R.id.iv_scan).setOnClickListener(this);
        twoFactorLayout = v.findViewById(R.id.two_factor_layout);
        twoFactorLayout.setVerifyType("add_withdraw_address");
        twoFactorLayout.addTextWatcher(textWatcher);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches checkCameraPermission. Scanning starts only when the first grant result
        // is granted; a denial or an empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                break;
            default:
                break;
        }
    }
}
