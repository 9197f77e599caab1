/*
 * Shows a charge bank account fetched from the server and lets the user copy each of its fields,
 * or a fixed amount, to the clipboard. onCreateView finds the four text views, wires the five copy
 * buttons to onClick and then starts loadBankInfo. The response arrives asynchronously through
 * handleBankInfo, which stores it in bankInfo and fills the views. onClick reads that same shared
 * field, so until the response arrives only the amount button does anything.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.ChargeBankCardInfo;
import com.dallavan.trade.utils.ToastUtils;

public class BankCardVerifyFragment extends Fragment implements View.OnClickListener {
    private TextView bankNameView;
    private TextView bankBranchView;
    private TextView idNameView;
    private TextView cardNumberView;

    /**
     * Null until a response arrives; onError does nothing, so after a failure it stays null and
     * the four field buttons stay inert.
     */
    private ChargeBankCardInfo bankInfo;

    private void loadBankInfo() {
        ApiClient.getInstance().getChargeBankCardInfo().subscribe(
                new BaseObserver<ChargeBankCardInfo>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ChargeBankCardInfo chargeBankCardInfo) {
                        handleBankInfo(chargeBankCardInfo);
                    }
                }
        );
    }

    /**
     * The field is set before showBankInfo reads it, and onClick relies on the same field
     * afterwards.
     */
    private void handleBankInfo(ChargeBankCardInfo chargeBankCardInfo) {
        bankInfo = chargeBankCardInfo;
        showBankInfo();
    }

    /**
     * Fields are shown exactly as received, with no formatting. The views exist by now because the
     * request only starts at the end of onCreateView.
     */
    private void showBankInfo() {
        bankNameView.setText(bankInfo.getBank_name());
        cardNumberView.setText(bankInfo.getCard_no());
        idNameView.setText(bankInfo.getId_name());
        bankBranchView.setText(bankInfo.getCard_branch());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_verify_bank_card, container, false);
        bankNameView = rootView.findViewById(R.id.tv_bank_name);
        bankBranchView = rootView.findViewById(R.id.tv_bank_branch);
        idNameView = rootView.findViewById(R.id.tv_id_name);
        cardNumberView = rootView.findViewById(R.id.tv_card_number);
        rootView.findViewById(R.id.tv_copy_id_name).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_bank_name).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_bank_branch).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_card_number).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_amount).setOnClickListener(this);

        // Started after every view is found, so the callback always has views to fill.
        loadBankInfo();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Until the account has arrived only the fixed amount can be copied.
        if (bankInfo == null && v.getId() != R.id.tv_copy_amount) {
            return;
        }
        // Stays empty for any id outside the five cases, though only the five wired buttons call
        // onClick.
        String contents = "";
        switch (v.getId()) {
            case R.id.tv_copy_id_name:
                contents = bankInfo.getId_name();
                break;
            case R.id.tv_copy_bank_name:
                contents = bankInfo.getBank_name();
                break;
            case R.id.tv_copy_bank_branch:
                contents = bankInfo.getCard_branch();
                break;
            case R.id.tv_copy_card_number:
                contents = bankInfo.getCard_no();
                break;
            case R.id.tv_copy_amount:
                contents = "0.01";
                break;
        }

        // Each tap replaces the whole primary clip with one plain-text item labelled "text", then
        // confirms with a toast.
        ClipboardManager cmb = (ClipboardManager)
                getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", contents));
        ToastUtils.showToastResId(getContext(), R.string.copy_success);
    }
}
