/*
 * Runs the card list through the fragment lifecycle: onCreateView finds the ListView,
 * onActivityCreated attaches the adapter and the row click handler, and onResume loads the cards.
 * A row click stores the card in selectedCard, which the action sheet, the delete confirmation and
 * both requests then read; it is never cleared. A delete, and a set-default that returns code 0,
 * both reload the whole list from the server rather than editing it in place.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserBank;
import com.dallavan.trade.model.httpbody.EditBankBody;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's bank cards. Tapping a card opens a sheet to delete it, make it the default, or
 * cancel. The last row opens the add-card screen.
 */
public class BankCardListFragment extends Fragment implements View.OnClickListener {
    private BankCardAdapter bankAdapter;
    private ListView bankListView;
    /**
     * Created once in onActivityCreated; afterwards only its contents change, never the reference.
     */
    private List<UserBank> bankCards;
    /**
     * Null until a row other than the last is tapped; the sheet opens only after that, so its
     * actions always find a card.
     */
    private UserBank selectedCard;
    /**
     * Null until the first row tap.
     */
    private BottomSheetDialog actionDialog;

    /**
     * The sheet is built once and reused. This fragment is its click listener, so onClick handles
     * its three buttons.
     */
    private void showActionDialog() {
        if (actionDialog == null) {
            actionDialog = new BottomSheetDialog(getActivity());
            // This layout holds the three buttons whose ids onClick switches on.
            View v = getActivity().getLayoutInflater().inflate(R.layout.layout_manage_bank_card, null);
            v.findViewById(R.id.delete_tv).setOnClickListener(this);
            v.findViewById(R.id.set_default_tv).setOnClickListener(this);
            v.findViewById(R.id.cancel_tv).setOnClickListener(this);
            actionDialog.setContentView(v);
        }
        actionDialog.show();
    }

    private void dismissActionDialog() {
        // The null check lets this run even before any sheet was built.
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    private void showDeleteConfirm() {
        // Unlike the action sheet, a new confirmation is built on every delete; final lets the
        // lambdas capture it.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_delete, null);
        v.findViewById(R.id.confirm_delete_tv).setOnClickListener(view -> {
            dialog.dismiss();
            // deleteCard reads selectedCard at click time, which is still the card the sheet was
            // opened for.
            deleteCard();
        });
        v.findViewById(R.id.cancel_tv).setOnClickListener(view -> dialog.dismiss());
        TextView messageTv = v.findViewById(R.id.message_tv);
        // Only the last four characters are shown, for example "1234567890" gives "7890". A number
        // shorter than four characters makes substring throw.
        String code = selectedCard.getCard_no();
        // The format gets the bank name first and the last four characters second.
        messageTv.setText(String.format(getResources().getString(R.string.confirm_delete_bank_card),
                selectedCard.getBank_name(),
                code.substring(code.length() - 4)));
        dialog.setContentView(v);
        dialog.show();
    }

    private void deleteCard() {
        // Every response shows its message and reloads the list, whatever the code; an error
        // shows its message. onComplete closes the sheet; per the RxJava contract it is not
        // called after an error.
        ApiClient.getInstance().deleteBankCard(selectedCard.getUser_card_id())
                .subscribe(new BaseObserver() {
                    // A plain method, not an override; onNext casts the raw result and passes it
                    // here.
                    public void handleResult(HttpResult httpResponse) {
                        ToastUtils.showToast(getActivity(), httpResponse.getMessage());
                        loadBankCards();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.showToast(getActivity(), throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissActionDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The observer is raw, so this cast relies on deleteBankCard emitting an
                        // HttpResult.
                        handleResult((HttpResult) o);
                    }
                });
    }

    /**
     * The null argument fetches the full list. The result replaces the contents of the list the
     * adapter holds. Errors are ignored and leave the list unchanged.
     */
    private void loadBankCards() {
        ApiClient.getInstance()
                .getUserBankList(null)
                .subscribe(new BaseObserver() {
                    public void handleBanks(List<UserBank> data) {
                        // An empty answer empties the list; clear then addAll keeps the same list
                        // object.
                        bankCards.clear();
                        bankCards.addAll(data);
                        bankAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleBanks((List) o);
                    }
                });
    }

    private void setDefaultCard() {
        // Success reloads the list so the new default shows; failure shows the server message. The
        // sheet closes through onComplete, or after an error, which shows its message.
        ApiClient.getInstance()
                .editBankCard(selectedCard.getUser_card_id(), new EditBankBody(true))
                .subscribe(new BaseObserver() {
                    public void handleResult(HttpResult httpResponse) {
                        // A non-zero code skips the reload, so the list keeps showing the old
                        // default.
                        if (httpResponse.getCode() == 0) {
                            loadBankCards();
                        } else {
                            ToastUtils.showToast(getActivity(), httpResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.showToast(getActivity(), throwable.getMessage());
                        dismissActionDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissActionDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has set bankListView. onResume runs later, so
        // loadBankCards always finds a non-null list.
        bankCards = new ArrayList<>();
        bankAdapter = new BankCardAdapter(getActivity(), bankCards);
        bankListView.setAdapter(bankAdapter);
        // Row positions are the adapter's, so getBank is only asked for rows before the last.
        bankListView.setOnItemClickListener((l, v, position, id) -> {
            // The last item opens the add-card screen
            if (position == bankAdapter.getCount() - 1) {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                // Only the fragment_type extra is passed; no card data goes with it.
                intent.putExtra("fragment_type", 521);
                startActivity(intent);
            } else {
                // Every other row selects that card for the action sheet.
                selectedCard = bankAdapter.getBank(position);
                showActionDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // cancel_tv also exists in the delete confirmation, but that one has its own lambda
            // listener; only the action sheet registers this fragment, so this case always closes
            // the sheet.
            case R.id.cancel_tv:
                dismissActionDialog();
                break;
            case R.id.delete_tv:
                // The action sheet closes before the confirmation opens. selectedCard stays set
                // for deleteCard.
                dismissActionDialog();
                showDeleteConfirm();
                break;
            case R.id.set_default_tv:
                // The sheet stays open here; setDefaultCard closes it when the request ends.
                setDefaultCard();
                break;
            // Any other view id is ignored.
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the list view is looked up here; the adapter is set later, in onActivityCreated.
        View v = inflater.inflate(R.layout.wallet_address_fra, container, false);
        bankListView = v.findViewById(R.id.wallet_lv);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a card added on the add-card screen appears on return.
        loadBankCards();
    }
}
