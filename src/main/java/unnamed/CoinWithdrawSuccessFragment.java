/*
 * Shows the address a withdrawal just went to and, when the caller asked for it, offers to save
 * that address with an alias before moving on. newInstance packs the coin type, address, withdraw
 * id and save flag into the arguments. onCreate reads them back, onCreateView binds the views and
 * onActivityCreated fills them, so the fields are set before any view uses them. The confirm
 * button either posts the address to the server under the withdraw id or goes straight on. Both
 * paths end in finishWithdraw, which opens the next CommonActivity page and closes this activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.AddBtcAddressBody;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public class CoinWithdrawSuccessFragment extends Fragment implements View.OnClickListener {
    private String coinType;
    private String address;
    private String withdrawId;
    private boolean needSave;

    private TextView addressText;
    private EditText aliasInput;
    private CheckBox checkBox;
    private LinearLayout addLayout;
    private Button confirmButton;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The argument keys written here must match the ones onCreate reads; needSave decides whether
     * the save-address block is shown at all.
     */
    public static CoinWithdrawSuccessFragment newInstance(String coinType, String address, String withdrawId, boolean needSave){
        CoinWithdrawSuccessFragment fragment = new CoinWithdrawSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putString("coin_type", coinType);
        bundle.putString("withdraw_id", withdrawId);
        bundle.putBoolean("need_save", needSave);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the keys newInstance wrote; a fragment built without newInstance has no
        // arguments, and this line then throws.
        address = getArguments().getString("address");
        coinType = getArguments().getString("coin_type");
        withdrawId = getArguments().getString("withdraw_id");
        needSave = getArguments().getBoolean("need_save");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_coin_withdraw_sucess,container,false);
        addressText = view.findViewById(R.id.tv_address);
        addLayout = view.findViewById(R.id.ll_add_address);
        checkBox = view.findViewById(R.id.checkbox);
        aliasInput = view.findViewById(R.id.et_alias);
        confirmButton = view.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addressText.setText(address);
        // GONE rather than INVISIBLE lets the layout close the gap; onClick still reads the
        // checkbox when the block is hidden.
        addLayout.setVisibility(needSave ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_confirm:
                // Only a ticked checkbox sends a request; otherwise the page moves on at once.
                if(checkBox.isChecked()){
                    submitAddress();
                }else{
                    finishWithdraw();
                }
                break;
        }
    }
    private void submitAddress(){
        // The alias is sent as typed, so an empty field gives an empty string.
        String alias = aliasInput.getText() == null? null : aliasInput.getText().toString();
        // The body carries the withdrawn address, the coin type and the alias; its last two values
        // are null.
        AddBtcAddressBody body = new AddBtcAddressBody(address, coinType, alias, null, null);
        // withdrawId ties the saved address to this withdrawal; onNext receives an untyped value
        // and casts it to HttpResult.
        ApiClient.getInstance().quickAddAddress(withdrawId, body).subscribe(new BaseObserver(disposables){
            @Override
            public void onNext(Object body) {
                onAddSuccess((HttpResult) body);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the message is shown and the page stays open, so confirm can be
                // pressed again.
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
            // A refused save shows the server's message and stays on this page.
            private void onAddSuccess(HttpResult result){
                if (result.getCode() != 0) {
                    ToastUtils.showToast(getActivity(), result.getMessage());
                    return;
                }
                // Only a save with code 0 gets here; it confirms with a toast and then leaves the
                // page the same way an unticked checkbox does.
                ToastUtils.showToastResId(getActivity(), R.string.add_address_success);
                finishWithdraw();
            }
        });
    }
    private void finishWithdraw(){
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        // fragment_type 546 picks the page CommonActivity shows next, and coin_type keeps it on
        // the coin of this withdrawal.
        intent.putExtra("fragment_type", 546);
        intent.putExtra("coin_type", coinType);
        // The withdraw form that opened this page passed its symbol along.
        intent.putExtra("symbol", getActivity().getIntent().getStringExtra("symbol"));
        startActivity(intent);
        // Finishing after the start means the back button does not return to this success page.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
