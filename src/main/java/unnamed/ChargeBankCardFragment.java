/*
 * Shows the charge bank account as a deposit screen: the card number is spaced into groups of
 * four, there are copy buttons for four fields and a coloured tips paragraph, and a menu item
 * opens the deposit history. onCreate turns on the options menu, onCreateView binds the views,
 * wires the copy buttons and builds the tips text, and onActivityCreated then calls loadBankInfo,
 * so the response always finds the views bound. handleBankInfo stores the response in bankInfo,
 * which both showBankInfo and onClick read.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.ChargeBankCardInfo;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ToastUtils;

public class ChargeBankCardFragment extends Fragment implements View.OnClickListener {
    private TextView bankNameView;
    private TextView bankBranchView;
    private TextView idNameView;
    private TextView cardNumberView;
    private TextView tipsView;

    /**
     * Null until loading succeeds; onError does nothing, so after a failure every copy tap returns
     * early.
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

    private void handleBankInfo(ChargeBankCardInfo chargeBankCardInfo) {
        bankInfo = chargeBankCardInfo;
        showBankInfo();
    }

    /**
     * Only the displayed number is spaced; onClick copies the raw getCard_no value.
     */
    private void showBankInfo() {
        bankNameView.setText(bankInfo.getBank_name());
        // Insert a space after each group of four digits, except at the end
        cardNumberView.setText(bankInfo.getCard_no().replaceAll("\\d{4}(?!$)", "$0 "));
        idNameView.setText(bankInfo.getId_name());
        bankBranchView.setText(bankInfo.getCard_branch());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the four text views that showBankInfo
        // writes are already set.
        loadBankInfo();
    }

    @Override
    public void onClick(View v) {
        // Nothing to copy until the account has arrived.
        if (bankInfo == null) {
            return;
        }
        // Any id outside the four cases copies this empty string.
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
        }

        ClipboardManager cmb = (ClipboardManager)
                getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", contents));
        ToastUtils.showToastResId(getContext(), R.string.copy_success);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The history item added here is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_deposit_history, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.history:
                // CommonActivity picks what to show from the fragment_type extra, here 551. The
                // method still returns super's result rather than true.
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 551);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rmb_charge_frag, container, false);
        bankNameView = rootView.findViewById(R.id.tv_bank_name);
        bankBranchView = rootView.findViewById(R.id.tv_bank_branch);
        idNameView = rootView.findViewById(R.id.tv_id_name);
        cardNumberView = rootView.findViewById(R.id.tv_card_number);

        rootView.findViewById(R.id.tv_copy_id_name).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_bank_name).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_bank_branch).setOnClickListener(this);
        rootView.findViewById(R.id.tv_copy_card_number).setOnClickListener(this);

        // The tips text is built by appending five string resources in order. The second and
        // fourth are each wrapped in a ForegroundColorSpan covering their whole length, in
        // text_color16 and text_color7, so only those two parts are coloured.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each colour from spreading onto text appended after it.
        tipsView = rootView.findViewById(R.id.tv_tips);
        tipsView.append(getString(R.string.quick_charge_bottom_0));
        SpannableString spannableString = new SpannableString(getString(R.string.quick_charge_bottom_1));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color16)),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.append(spannableString);
        tipsView.append(getString(R.string.quick_charge_bottom_2));
        spannableString = new SpannableString(getString(R.string.quick_charge_bottom_3));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color7)),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.append(spannableString);
        tipsView.append(getString(R.string.quick_charge_bottom_4));
        return rootView;
    }
}
