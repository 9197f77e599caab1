/*
 * Shows a withdrawal form for one coin, using the coin type and symbol passed in as arguments. On
 * every resume it asks the presenter for coin info and saved addresses, and the presenter answers
 * through showCoinInfo and showAddresses, which fill the labels and the default address. coinInfo
 * is shared state, read by amountWatcher, the spend-all click and the fee-tip click. inputWatcher
 * re-checks the address, amount, password and two-factor fields on every change to enable or
 * disable confirm. Confirm builds a CoinWithdrawBody for presenter.withdraw, and
 * showWithdrawResult opens the result screen and clears the form. An address can also come from a
 * popup list of saved addresses or from a QR scan started after a camera permission check.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.dallavan.trade.R;
import com.dallavan.trade.model.BtcAddress;
import com.dallavan.trade.model.CoinInfo;
import com.dallavan.trade.model.httpbody.CoinWithdrawBody;
import com.dallavan.trade.model.httpbody.CoinWithdrawRes;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ClickThrottle;
import com.dallavan.trade.utils.Decimals;
import com.dallavan.trade.utils.NumberFormatUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the contract's View, so the presenter can push coin info, addresses, results and errors
 * back. It is also the single click listener for every view registered in onCreateView, and
 * onClick tells them apart by view id.
 */
public class CoinWithdrawFragment extends Fragment implements CoinWithdrawContract.View, View.OnClickListener {

    /**
     * The same list instance is kept for the whole life of the fragment. showAddresses clears and
     * refills it in place, and the AddressAdapter built over it is notified after each refill.
     */
    private List<BtcAddress> addressList = new ArrayList<>();
    /**
     * Stays null until setPresenter is called. onResume and onDestroy skip their presenter calls
     * while it is null.
     */
    private CoinWithdrawContract.Presenter presenter;
    private EditText addressEdit;
    private EditText amountEdit;
    private TextView spendAllText, withdrawFeeText, balanceText;
    private TextView limitTipsText;
    private Button confirmButton;
    private EditText passwordEdit;
    private TwoFactorLayout twoFactorLayout;
    private ImageView clearIcon;
    private TextView addressAliasText;
    /**
     * Set either by a pick in the popup or by the default address in showAddresses.
     * fillSelectedAddress reads it, so it must be non-null when that method runs.
     */
    private BtcAddress selectedAddress;
    private View pickAddressView;
    /**
     * Built lazily, once, by the first showAddressPopup call that finds at least one saved
     * address, and reused after that.
     */
    private PopupWindow addressPopup;
    private AddressAdapter addressAdapter;
    /**
     * Both are read from the arguments in onCreate. coinType is the key for the presenter loads
     * and the withdraw body, and symbol is inserted into every formatted label.
     */
    private String coinType, symbol;
    private TextView networkFeeText;


    private ImageView feeInfoIcon;

    /**
     * Returns the minimum fee unless amount times the rate is strictly greater than it, in which
     * case that product is the fee. A product exactly equal to the minimum still yields the
     * minimum.
     */
    private double pickWithdrawFee(double amount) {
        double ratio = Double.valueOf(coinInfo.getWithdraw_fee_rate());
        // Example: amount 2 at rate 0.001 gives a product of 0.002, so with a least fee of 0.005
        // the method returns 0.005.
        double fee = Decimals.multiply(amount, ratio);
        double least = Double.valueOf(coinInfo.getWithdraw_least_fee());
        return fee > least ? fee : least;
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A point alone is no amount yet, as an empty field.
            if (s.length() > 0 && !".".contentEquals(s)) {
                double inputAmount = Double.valueOf(s.toString());
                // A zero amount, or one typed before the coin info is here, returns here, so the
                // labels keep whatever they showed.
                if (inputAmount == 0 || coinInfo == null) return;
                double ratio = Double.valueOf(coinInfo.getWithdraw_fee_rate());
                BigDecimal feeSum = Decimals.multiplyAsDecimal(inputAmount, ratio);
                // Unlike pickWithdrawFee, this path truncates both the least fee and the computed
                // fee to 4 decimals with ROUND_DOWN before comparing them. Example: amount 3 at
                // rate 0.0015 gives 0.0045, and a least fee of 0.00456 truncates to 0.0045. Since
                // 0.0045 > 0.0045 is false, the least fee 0.0045 is shown.
                double least = new BigDecimal(coinInfo.getWithdraw_least_fee()).setScale(4, BigDecimal.ROUND_DOWN).doubleValue();
                BigDecimal feeBD = feeSum.setScale(4, BigDecimal.ROUND_DOWN);
                double fee = feeBD.doubleValue() > least ? feeBD.doubleValue() : least;
                withdrawFeeText.setText(String.format(getString(R.string.withdraw_fee), symbol, NumberFormatUtils.toPlainEightDecimals(String.valueOf(fee))));

                double txRate = Double.valueOf(coinInfo.getTx_fee_rate());
                networkFeeText.setText(String.format(getString(R.string.net_work_fee), symbol, NumberFormatUtils.toPlainEightDecimals(coinInfo.getTx_fee_rate())));//bu shi suan de,是固定的，
                // The total spend is the amount plus the withdraw fee plus the tx fee, truncated
                // to 4 decimals. Example: 1 + 0.0005 + 0.0002 gives 1.0007.
                BigDecimal total = Decimals.addAsDecimal(Decimals.add(inputAmount, fee), txRate);
                BigDecimal spend = total.setScale(4, BigDecimal.ROUND_DOWN);
                spendAllText.setText(String.format(getString(R.string.spend_format), symbol, spend.toString()));

                // The font size follows the length of the available balance string, not the typed
                // text. A balance longer than 10 characters gets 14sp, anything shorter gets 16sp.
                if (coinInfo.getAvailable().length() > 10) {
                    amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            } else {
                // Only the spend label resets to 0 here. The fee and network labels keep their
                // last values.
                spendAllText.setText(String.format(getString(R.string.spend_format), symbol, NumberFormatUtils.toPlainEightDecimals("0")));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The bundle keys must match the ones onCreate reads back.
     */
    public static CoinWithdrawFragment newInstance(String coinType, String symbol) {
        CoinWithdrawFragment fragment = new CoinWithdrawFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coin_type", coinType);
        bundle.putString("symbol", symbol);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays null until showCoinInfo runs. Until then amountWatcher and the spend-all and fee-tip
     * clicks do nothing.
     */
    private CoinInfo coinInfo;

    /**
     * Attached to the address, amount and password fields and to the two-factor layout. Every
     * change re-checks all four, so the order in which they are filled does not matter. Text set
     * from code, for example by resetForm, a scan or fillSelectedAddress, also fires it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (addressEdit.getText().length() > 0 &&
                    amountEdit.getText().length() > 0
                    && passwordEdit.getText().length() > 0
                    && twoFactorLayout.isVerifyValid()) {
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.bg_bt_rec);
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.bg_rec_bt_disable);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * With an empty list and no popup built yet, nothing is shown. Once built, the popup is shown
     * again even if the list has since become empty. An item click reads addressList at the
     * clicked position, fills the field and closes the popup.
     */
    private void showAddressPopup() {
        if (addressList != null && addressList.size() > 0) {
            if (addressPopup == null) {
                View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_exchange_pair, null);
                ListView listView = popupView.findViewById(R.id.ll_exchange_pair);
                popupView.setBackgroundResource(R.drawable.bg_pop_address_select);
                addressPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, false);
                addressAdapter = new AddressAdapter(getActivity(), addressList);
                listView.setAdapter(addressAdapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    selectedAddress = addressList.get(position);
                    fillSelectedAddress();
                    addressPopup.dismiss();
                });
                addressPopup.setOutsideTouchable(true);
            }
        }
        if (addressPopup != null) {
            if (!addressPopup.isShowing()) {
                addressPopup.showAsDropDown(addressEdit);
            }
        }
    }

    /**
     * Builds a new focusable popup on every call and anchors it below the given view.
     */
    private void showFeeTip(View view, String tips) {
        final View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_withdraw_info, null);
        TextView tipsText = popupView.findViewById(R.id.tv_tips);
        tipsText.setText(tips);
        PopupWindow pw = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(popupView);
        pw.showAsDropDown(view);
    }

    /**
     * The alias is changed only when the remark is non-empty, otherwise its visibility is left as
     * it was. Setting the address text fires addressWatcher and inputWatcher.
     */
    private void fillSelectedAddress() {
        if (!TextUtils.isEmpty(selectedAddress.getRemark())) {
            addressAliasText.setText(selectedAddress.getRemark());
            addressAliasText.setVisibility(View.VISIBLE);
        }
        addressEdit.setText(selectedAddress.getCoin_address());
        addressEdit.setSelection(addressEdit.getText().length());
        clearIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Compares exact address strings against the saved list. It returns true when the list is
     * empty, or when no saved address equals the input character for character.
     */
    private boolean isNewAddress(String address) {
        if (addressList != null && addressList.size() > 0) {
            for (BtcAddress savedAddress : addressList) {
                if (savedAddress.getCoin_address().equals(address)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private void startScan() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // Request code 261 must match the check in onActivityResult.
        startActivityForResult(intent, 261);
    }

    /**
     * The alias is hidden only when the field becomes empty. Editing a picked address without
     * emptying the field leaves its alias visible.
     */
    private TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
                addressAliasText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Clearing the fields fires the watchers, which disable confirm and reset the spend label to
     * 0. The clear icon ends up INVISIBLE, because this line runs after addressWatcher has set it
     * to GONE.
     */
    private void resetForm() {
        addressEdit.setText("");
        amountEdit.setText("");
        passwordEdit.setText("");
        twoFactorLayout.resetState();
        addressAliasText.setVisibility(View.GONE);
        clearIcon.setVisibility(View.INVISIBLE);
    }

    private void checkCameraPermission() {
        // Permission request code 1 matches the case handled in onRequestPermissionsResult.
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);
        //判断是否有相机权限
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            //先判断有没有权限 ，没有就在这里进行权限的申请
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            //说明已经获取到摄像头权限了 想干嘛干嘛
            startScan();
        }
    }

    public void setPresenter(CoinWithdrawContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showCoinInfo(CoinInfo info) {
        // Writes to views, so it must run after onCreateView. The fee label starts at the least
        // fee and the spend label at 0 until an amount is typed.
        coinInfo = info;
        balanceText.setText(String.format(getString(R.string.coin_withdraw_balance),
                symbol, NumberFormatUtils.formatEightDecimalsGrouped(
                        NumberFormatUtils.toPlainEightDecimals(coinInfo.getCan_withdraw_amount()))));
        withdrawFeeText.setText(String.format(getString(R.string.withdraw_fee), symbol, NumberFormatUtils.toPlainEightDecimals(info.getWithdraw_least_fee())));
        amountEdit.setHint(String.format(getString(R.string.max_can_withdraw), symbol, info.getAvailable()));
        networkFeeText.setText(String.format(getString(R.string.net_work_fee), symbol, NumberFormatUtils.toPlainEightDecimals(info.getTx_fee_rate())));
        spendAllText.setText(String.format(getString(R.string.spend_format), symbol, NumberFormatUtils.toPlainEightDecimals("0")));
        if (coinInfo.getAvailable().length() > 10) {
            amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // The format string takes the symbol twice: once before the least amount and once before
        // the daily limit.
        String tips = String.format(getString(R.string.coin_withdraw_limit),
                symbol,
                info.getWithdraw_least_amount(),
                symbol,
                info.getDaily_withdraw_limit());
        limitTipsText.setText(tips);
    }

    @Override
    public void showWithdrawResult(CoinWithdrawRes data) {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        intent.putExtra("fragment_type", 547);
        // The address is read before resetForm clears the field, so these extras must come before
        // the resetForm call below.
        intent.putExtra("address", addressEdit.getText().toString());
        intent.putExtra("withdraw_id", data.getCoin_withdraw_id());
        intent.putExtra("coin_type", coinType);
        // The success page hands the symbol back when it reopens this form.
        intent.putExtra("symbol", symbol);
        // need_save is true when the address is not in the saved list.
        intent.putExtra("need_save", isNewAddress(addressEdit.getText().toString()));
        startActivity(intent);
        resetForm();
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(getActivity(), error);
    }

    /**
     * Replaces the list (it is reloaded on every resume). The default address is filled in only
     * while the address field is empty, so a scanned or typed address is kept.
     */
    @Override
    public void showAddresses(List<BtcAddress> data) {
        addressList.clear();
        addressList.addAll(data);
        if (addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
        if (addressList.size() > 0) {
            // After the first default address fills the field, any later default fails the
            // empty-field test. The first default in the list therefore wins.
            for (BtcAddress address : addressList) {
                if (address.is_default() && addressEdit.getText().length() == 0) {
                    selectedAddress = address;
                    fillSelectedAddress();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only the extras decide. result_type 1 fills the address and
        // result_type 2 shows a toast, while any other value is ignored.
        if (requestCode == 261) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {
                        String scanResult = bundle.getString("result_string");
                        addressEdit.setText(scanResult);
                        addressEdit.setSelection(scanResult.length());
                        clearIcon.setVisibility(View.INVISIBLE);
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch is guarded by ClickThrottle.isFastClick, so rapid repeat taps are dropped.
        switch (v.getId()) {
            case R.id.et_address:
                if (!ClickThrottle.isFastClick()) {
                    showAddressPopup();
                }
                break;
            case R.id.tv_deposit_all:
                if (!ClickThrottle.isFastClick() && coinInfo != null) {
                    if (coinInfo.getAvailable().length() > 10) {
                        amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    } else {
                        amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                    // Fills in the most that can be sent: the available balance minus the withdraw
                    // fee and the tx fee, truncated to 4 decimals. Example: available 1.0 at rate
                    // 0.001 gives a fee of 0.001 against a least fee of 0.0005. Adding a tx fee of
                    // 0.0002 gives 0.0012, which leaves 0.9988. A negative result puts 0 in the
                    // field instead.
                    double amount = Double.valueOf(coinInfo.getAvailable());
                    double fee = pickWithdrawFee(amount);
                    double binanceFee = Double.valueOf(coinInfo.getTx_fee_rate());
                    double spendAmount = Decimals.add(fee, binanceFee);
                    BigDecimal finalAmount = Decimals.subtractAsDecimal(amount, spendAmount);
                    if (finalAmount.doubleValue() < 0) {
                        amountEdit.setText(NumberFormatUtils.toPlainEightDecimals("0"));
                    } else {
                        // Setting the amount fires amountWatcher, which recomputes the fee from
                        // this new, smaller amount rather than from the balance.
                        amountEdit.setText(finalAmount.setScale(4, BigDecimal.ROUND_DOWN).toString());
                    }
                    amountEdit.setSelection(amountEdit.getText().length());
                }
                break;
            case R.id.bt_confirm:
                if (!ClickThrottle.isFastClick()) {

                    double amount = amountEdit.getText().length() == 0 || ".".contentEquals(amountEdit.getText())
                            ? 0 : Double.valueOf(amountEdit.getText().toString());
                    // The negated comparison also rejects NaN. An empty field or a point alone
                    // counts as 0, and anything below 0.0001 stops here with a toast.
                    if (!(amount >= 0.0001)) {//less than the least withdraw amount (min amount limited)
                        ToastUtils.showToastResId(getActivity(), R.string.less_than_least_amount);
                        return;
                    }

                    // The body sends the raw field text, not the parsed amount.
                    CoinWithdrawBody body;
                    // Both branches build the same SmsCaptcha from the two-factor inputs. In
                    // Google-auth mode it goes in the last argument with the fifth left null;
                    // otherwise it goes in the fifth with the last left null.
                    if (twoFactorLayout.isGoogleAuthMode()) {
                        body = new CoinWithdrawBody(amountEdit.getText().toString(),
                                passwordEdit.getText().toString(),
                                addressEdit.getText().toString(),
                                coinType,
                                null, new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()));
                    } else {
                        body = new CoinWithdrawBody(amountEdit.getText().toString(),
                                passwordEdit.getText().toString(),
                                addressEdit.getText().toString(),
                                coinType,
                                new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()), null);
                    }
                    presenter.withdraw(body);
                }

                break;
            case R.id.iv_clear:
                if (!ClickThrottle.isFastClick()) {
                    // addressWatcher also hides the alias when the field empties. The clear icon
                    // is then set INVISIBLE rather than GONE.
                    addressEdit.setText("");
                    clearIcon.setVisibility(View.INVISIBLE);
                    addressAliasText.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_scan:
                if (!ClickThrottle.isFastClick()) checkCameraPermission();
                break;
            case R.id.iv_withdraw_fee:
                if (!ClickThrottle.isFastClick() && coinInfo != null) {
                    // The fee rate is shown with eight decimals and the least fee with the 0.0000
                    // pattern.
                    String feeTips = String.format(getString(R.string.withdraw_fee_tips),
                            NumberFormatUtils.toPlainEightDecimals(coinInfo.getWithdraw_fee_rate()),
                            NumberFormatUtils.formatWithPattern("0.0000", coinInfo.getWithdraw_least_fee()));
                    showFeeTip(feeInfoIcon, feeTips);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the two arguments written by newInstance. setHasOptionsMenu is what makes
        // onCreateOptionsMenu run.
        super.onCreate(savedInstanceState);
        coinType = getArguments().getString("coin_type");
        symbol = getArguments().getString("symbol");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_withdraw_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_coin_withdraw, container, false);
        networkFeeText = view.findViewById(R.id.tv_network_fee);
        withdrawFeeText = view.findViewById(R.id.tv_withdraw_fee);

        spendAllText = view.findViewById(R.id.tv_spend_all);
        addressEdit = view.findViewById(R.id.et_address);
        view.findViewById(R.id.tv_deposit_all).setOnClickListener(this);
        amountEdit = view.findViewById(R.id.et_amount);
        balanceText = view.findViewById(R.id.tv_balance);
        amountEdit.addTextChangedListener(amountWatcher);
        view.findViewById(R.id.rl_scan).setOnClickListener(this);
        limitTipsText = view.findViewById(R.id.tv_coin_withdraw_tips);
        confirmButton = view.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        passwordEdit = view.findViewById(R.id.et_pw);
        addressEdit.addTextChangedListener(inputWatcher);
        amountEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        twoFactorLayout = view.findViewById(R.id.two_factor_layout);
        twoFactorLayout.addTextWatcher(inputWatcher);
        addressEdit.setOnClickListener(this);
        twoFactorLayout.setVerifyType("add_withdraw");
        pickAddressView = view.findViewById(R.id.rl_pick_address);
        twoFactorLayout = view.findViewById(R.id.two_factor_layout);
        clearIcon = view.findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(this);
        addressAliasText = view.findViewById(R.id.tv_address_alias);
        addressEdit.addTextChangedListener(addressWatcher);
        feeInfoIcon = view.findViewById(R.id.iv_withdraw_fee);
        feeInfoIcon.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the two-factor input state and drops the answers still on their way when the
        // fragment is destroyed.
        twoFactorLayout.resetState();
        if (presenter != null) {
            presenter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history item opens CommonActivity with the coin type and fragment type 548. Every
        // item, including this one, is still passed on to super.
        switch (item.getItemId()) {
            case R.id.history:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("coin_type", coinType);
                intent.putExtra("fragment_type", 548);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and a denial does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Both loads run on every resume, so coming back from the result or history screen
            // refreshes the balance, fees and addresses.
            presenter.loadCoinInfo(coinType);
            presenter.loadAddresses(coinType);
        }
    }
}
