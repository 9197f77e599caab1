/*
 * Runs the CNY withdrawal form: it shows the balance and fee rules from CoinInfo, lets the user
 * pick a bank card, and hands the amount, password, card and a two-factor code to the presenter.
 * setPresenter must be called before onActivityCreated, which passes the coin type from the
 * arguments and asks for a load; the presenter answers through showCoinInfo and showBankCard. Two
 * text watchers share the coinInfo and selectedBank fields: one recomputes the fee and net amount,
 * and the other enables the confirm button only when every input is ready. A card is picked in an
 * activity started for a result and arrives back in onActivityResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.CoinInfo;
import com.dallavan.trade.model.UserBank;
import com.dallavan.trade.model.httpbody.CnyWithdrawBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ClickThrottle;
import com.dallavan.trade.utils.Decimals;
import com.dallavan.trade.utils.NumberFormatUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

public class CnyWithdrawFragment extends Fragment implements View.OnClickListener, CnyWithdrawContract.View {

    private TextView balanceView;

    private EditText amountEdit;

    private TextView feeView;

    private ImageView feeIcon;

    private TextView actualAccountView;

    private TextView bankCardView;

    private TwoFactorLayout twoFactorLayout;

    private EditText passwordEdit;

    private Button confirmButton;

    /**
     * Null until the presenter delivers it; both watchers and the fee and deposit-all taps check
     * it first.
     */
    private CoinInfo coinInfo;

    private TextView tipsView;

    private String coinType;

    private String coinSymbol;

    private CnyWithdrawContract.Presenter presenter;

    /**
     * Null until a card arrives from the presenter or the picker, and while it is null the confirm
     * button stays disabled.
     */
    private UserBank selectedBank;

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on every edit of the amount; empty text or a lone point leaves the fee and net
        // labels as they were.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The fee needs the coin info, which arrives after the form is shown. A point alone is
            // no amount yet.
            if (s.length() > 0 && !".".contentEquals(s) && coinInfo != null) {
                double amount = Double.valueOf(s.toString());
                double fee = Decimals.multiply(amount, Double.valueOf(coinInfo.getWithdraw_fee_rate()));
                double leastFee = Double.valueOf(coinInfo.getWithdraw_least_fee());
                // 手续费不低于最低手续费
                if (!(fee > leastFee)) {
                    // Example: an amount of 1000 at rate 0.002 gives a fee of 2; with a least fee
                    // of 5 the fee becomes 5 and the net becomes 995.
                    fee = leastFee;
                }
                double actualAccount = Decimals.subtract(amount, fee);
                // Amounts below the fee show a net of 0, not a negative figure, e.g. an amount of
                // 3 with a fee of 5.
                actualAccount = actualAccount < 0 ? 0 : actualAccount;
                actualAccountView.setText(String.format(getString(R.string.actual_account), coinSymbol, NumberFormatUtils.formatTwoDecimals(String.valueOf(actualAccount))));
                feeView.setText(String.format(getString(R.string.withdraw_fee), coinSymbol, NumberFormatUtils.formatTwoDecimals(String.valueOf(fee))));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Attached to the amount, password and two-factor inputs, so an edit to any of them re-checks
     * the whole form. It ignores its arguments and reads the fields directly, which lets other
     * methods call it with placeholder values.
     */
    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (selectedBank != null && coinInfo != null) {
                if (amountEdit.getText().length() > 0 && passwordEdit.getText().length() > 0
                        && twoFactorLayout.isVerifyValid()) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.bg_bt_rec);
                    return;
                }
            }
            // Any missing piece falls through to here, and both the enabled state and the
            // background switch to disabled.
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.bg_rec_bt_disable);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * onCreate reads the coin type and symbol back from the arguments bundle, which Android
     * restores when the fragment is recreated.
     */
    public static CnyWithdrawFragment newInstance(String coinType, String coinSymbol) {
        CnyWithdrawFragment fragment = new CnyWithdrawFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coin_type", coinType);
        bundle.putString("symbol", coinSymbol);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showFeeTips(View anchor, String tips) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_withdraw_info, null);
        ((TextView) contentView.findViewById(R.id.tv_tips)).setText(tips);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants, so the popup spans the
        // full width and wraps its height.
        PopupWindow popupWindow = new PopupWindow(contentView, -1, -2, true);
        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Clearing the fields fires formWatcher, which disables the confirm button again.
     */
    private void resetForm() {
        amountEdit.setText("");
        passwordEdit.setText("");
        twoFactorLayout.resetState();
    }

    /**
     * Opens CommonActivity with the shown card label in the "address" extra, then clears the form
     * for another withdrawal.
     */
    @Override
    public void onWithdrawSuccess() {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        intent.putExtra("fragment_type", 549);
        intent.putExtra("address", bankCardView.getText().toString());
        startActivity(intent);
        resetForm();
    }

    public void setPresenter(CnyWithdrawContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
        // The balance is parsed before formatting, while the hint below uses the raw available
        // string.
        double balance = Double.valueOf(coinInfo.getAvailable());
        String balanceFormat = String.format(getString(R.string.withdraw_balance), coinSymbol, NumberFormatUtils.formatTwoDecimals(balance));
        balanceView.setText(balanceFormat);

        String feeFormat = String.format(getString(R.string.withdraw_fee), coinSymbol, NumberFormatUtils.formatTwoDecimals(coinInfo.getWithdraw_least_fee()));
        feeView.setText(feeFormat);
        String availableFormat = String.format(getString(R.string.max_can_withdraw), coinSymbol, coinInfo.getAvailable());
        amountEdit.setHint(availableFormat);
        // The rate arrives as a fraction and shows as a percent in the double's default text, e.g.
        // "0.5" becomes "50.0%".
        String feeRateFormat = Double.valueOf(coinInfo.getWithdraw_fee_rate()) * 100 + "%";
        String tips = String.format(getString(R.string.cny_withdraw_tips),
                coinSymbol, coinInfo.getWithdraw_least_amount(),
                coinSymbol, coinInfo.getDaily_withdraw_limit(),
                feeRateFormat, coinSymbol, coinInfo.getWithdraw_least_fee());
        tipsView.setText(tips);
    }

    @Override
    public void showBankCard(UserBank userBank) {
        selectedBank = userBank;
        String cardNo = selectedBank.getCard_no();
        // Only the last four characters of the card number are shown, so the number must be at
        // least four characters long or substring throws.
        String suffix = cardNo.substring(cardNo.length() - 4);
        bankCardView.setText(String.format(getString(R.string.bank_info_format), selectedBank.getBank_name(), suffix));
        // A card picked after the other fields are filled enables the button without a keystroke.
        formWatcher.onTextChanged(amountEdit.getText(), 0, 0, 0);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(getActivity(), message);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // presenter is used without a null check, so setPresenter has to come before this point.
        super.onActivityCreated(savedInstanceState);
        presenter.setCoinType(coinType);
        presenter.loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the 0x102 request started from the card row, and only on RESULT_OK; a
        // result without a card extra is ignored.
        if (requestCode == 0x102 && resultCode == Activity.RESULT_OK) {
            UserBank userBank = (UserBank) data.getSerializableExtra("user_bank_card");
            if (userBank != null) {
                showBankCard(userBank);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                if (!ClickThrottle.isFastClick()) {
                    CnyWithdrawBody body;
                    // selectedBank is non-null here because formWatcher keeps the button disabled
                    // until there is a card. In Google auth mode the captcha fills the last
                    // constructor argument and the one before it is null; otherwise the two swap.
                    if (twoFactorLayout.isGoogleAuthMode()) {
                        body = new CnyWithdrawBody(amountEdit.getText().toString(), passwordEdit.getText().toString(),
                                selectedBank.getUser_card_id(), null,
                                new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()));
                    } else {
                        body = new CnyWithdrawBody(amountEdit.getText().toString(), passwordEdit.getText().toString(),
                                selectedBank.getUser_card_id(),
                                new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()), null);
                    }

                    presenter.submitWithdraw(body);
                }
                break;
            case R.id.iv_withdraw_fee:
                // The fee tip needs the rate and least fee, so a tap before coinInfo loads does
                // nothing.
                if (!ClickThrottle.isFastClick() && coinInfo != null) {
                    String tips = String.format(getString(R.string.withdraw_fee_tips), coinInfo.getWithdraw_fee_rate(), coinInfo.getWithdraw_least_fee());
                    showFeeTips(feeIcon, tips);
                }
                break;
            case R.id.rl_pick_address:
                if (!ClickThrottle.isFastClick()) {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 525);
                    // The request code matches the check in onActivityResult.
                    startActivityForResult(intent, 0x102);
                }
                break;
            case R.id.tv_deposit_all:
                if (!ClickThrottle.isFastClick() && coinInfo != null) {
                    // setText fires both watchers, so the fee, the net amount and the button state
                    // follow; the cursor then moves to the end.
                    amountEdit.setText(coinInfo.getAvailable());
                    amountEdit.setSelection(amountEdit.getText().length());
                }
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coinType = getArguments().getString("coin_type");
        coinSymbol = getArguments().getString("symbol");
        // Without this, onCreateOptionsMenu is never called and the history item does not appear.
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
        View view = inflater.inflate(R.layout.frag_cny_withdraw, container, false);
        balanceView = view.findViewById(R.id.tv_balance);
        amountEdit = view.findViewById(R.id.et_amount);
        feeView = view.findViewById(R.id.tv_withdraw_fee);
        actualAccountView = view.findViewById(R.id.tv_actual_account);
        bankCardView = view.findViewById(R.id.tv_bank_card);
        amountEdit.addTextChangedListener(amountWatcher);
        view.findViewById(R.id.rl_pick_address).setOnClickListener(this);
        view.findViewById(R.id.tv_deposit_all).setOnClickListener(this);
        view.findViewById(R.id.bt_confirm).setOnClickListener(this);
        twoFactorLayout = view.findViewById(R.id.two_factor_layout);
        twoFactorLayout.setVerifyType("add_withdraw");
        passwordEdit = view.findViewById(R.id.et_pw);
        confirmButton = view.findViewById(R.id.bt_confirm);
        // Disabled until a card, the coin info and every field are there.
        formWatcher.onTextChanged(amountEdit.getText(), 0, 0, 0);
        // The amount field then carries both watchers, amountWatcher first.
        amountEdit.addTextChangedListener(formWatcher);
        passwordEdit.addTextChangedListener(formWatcher);
        // Typing the two-factor code also re-checks the form.
        twoFactorLayout.addTextWatcher(formWatcher);

        tipsView = view.findViewById(R.id.cny_withdraw_tips);

        feeIcon = view.findViewById(R.id.iv_withdraw_fee);
        feeIcon.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.history:
                // Opens withdrawal history; the event still goes to super, whose result is
                // returned.
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 550);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
