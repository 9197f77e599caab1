/*
 * Lists the withdraw addresses of one coin type and lets the user delete one, make it the default,
 * or add a new one from the last row. The coin type comes from the arguments set by newInstance,
 * is read in onCreate, then used for loading, for the adapter and for the add screen. A row tap
 * stores the address in selectedAddress, which the action sheet, the delete confirmation and both
 * requests read; successful changes reload the whole list.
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
import com.dallavan.trade.model.BtcAddress;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.EditBtcAddressBody;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinAddressListFragment extends Fragment implements View.OnClickListener{
    private String coinType;
    /**
     * Created with the fragment and only refilled in place afterwards, so onAddressesLoaded never
     * replaces the reference.
     */
    private List<BtcAddress> addresses = new ArrayList<>();
    private ListView addressList;
    private BtcAddressAdapter adapter;

    private BottomSheetDialog actionDialog;
    private BtcAddress selectedAddress;
    /**
     * The fragment must be built through here: onCreate reads coin_type from the arguments, and
     * getArguments() is null otherwise, which makes onCreate throw.
     */
    public static CoinAddressListFragment newInstance(String coinType){
        CoinAddressListFragment fragment = new CoinAddressListFragment();
        Bundle args = new Bundle();
        args.putString("coin_type", coinType);
        fragment.setArguments(args);
        return fragment;
    }

    private void showActionDialog(){
        if(actionDialog == null){
            actionDialog = new BottomSheetDialog(getActivity());
            // Built once and reused; the layout carries the delete, set-default and cancel buttons
            // routed to onClick.
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_manage_bank_card, null);
            view.findViewById(R.id.delete_tv).setOnClickListener(this);
            view.findViewById(R.id.set_default_tv).setOnClickListener(this);
            view.findViewById(R.id.cancel_tv).setOnClickListener(this);
            actionDialog.setContentView(view);
        }
        actionDialog.show();
    }
    private void dismissActionDialog(){
        if(actionDialog != null){
            actionDialog.dismiss();
        }
    }
    private void loadAddresses(){
        // Loads only addresses of coinType; the raw observer hands the list to onAddressesLoaded
        // by a cast.
        ApiClient.getInstance().getBtcAddressList(coinType).subscribe(new BaseObserver(){
            @Override
            public void onNext(Object body) {
                onAddressesLoaded((List<BtcAddress>) body);
            }

            @Override
            public void onError(Throwable e) {
                // A failed load shows its message and leaves the current entries.
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
            private void onAddressesLoaded(List<BtcAddress> addressList){
                addresses.clear();
                addresses.addAll(addressList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coinType = getArguments().getString("coin_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_address_fra,container,false);
        addressList = view.findViewById(R.id.wallet_lv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onActivityCreated has built the adapter the callback
        // updates, so an address added on the add screen shows on return.
        loadAddresses();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new BtcAddressAdapter(getActivity(), addresses, coinType);
        addressList.setAdapter(adapter);
        addressList.setOnItemClickListener((parent, view, position, id) -> {
            if(position == adapter.getCount() - 1){
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                // coin_type is passed on alongside fragment_type so the add screen gets the same
                // coin.
                intent.putExtra("fragment_type", 523);
                intent.putExtra("coin_type", coinType);
                startActivity(intent);
            }else{
                selectedAddress = adapter.getAddress(position);
                showActionDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The sheet closes before the confirmation opens; selectedAddress stays set for
            // deleteAddress.
            case R.id.delete_tv:
                dismissActionDialog();
                showDeleteConfirm();
                break;
            case R.id.set_default_tv:
                setDefaultAddress();
                break;
            // The confirmation's cancel_tv has its own listener, so only the sheet's button
            // reaches here; ids not listed are ignored.
            case R.id.cancel_tv:
                dismissActionDialog();
                break;
        }
    }

    private void showDeleteConfirm(){
        // A new dialog each time; it is effectively final, which the lambdas need to capture it.
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_delete,null);
        view.findViewById(R.id.confirm_delete_tv).setOnClickListener(view1 -> {
            dialog.dismiss();
            deleteAddress();
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        TextView messageText = view.findViewById(R.id.message_tv);
        String address = selectedAddress.getCoin_address();
        // Keeps the last four characters, so "abcdef123456" gives "3456"; an address shorter than
        // four makes substring throw StringIndexOutOfBoundsException.
        address = address.substring(address.length() - 4);
        String message = String.format(getResources().getString(R.string.confirm_delete_btc_address),address);
        messageText.setText(message);
        dialog.setContentView(view);
        dialog.show();
    }
    private void setDefaultAddress(){
        // Sends true with the address's current remark; the sheet stays open until the request
        // ends.
        ApiClient.getInstance().editBtcAddress(selectedAddress.getWithdraw_address_id(), new EditBtcAddressBody(true, selectedAddress.getRemark()))
                .subscribe(new BaseObserver(){
                    @Override
                    public void onNext(Object body) {
                        onSetDefaultResult((HttpResult) body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                        // On error the sheet closes here, since onComplete does not follow an
                        // error.
                        dismissActionDialog();
                    }
                    private void onSetDefaultResult(HttpResult result){
                        // Code 0 reloads the list to show the new default; any other code shows
                        // the server message and keeps the list.
                        if(result.getCode() == 0){
                            loadAddresses();
                        }else{
                            ToastUtils.showToast(getActivity(), result.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // actionDialog is not null here, because this request is only started from
                        // a button of that sheet.
                        actionDialog.dismiss();
                    }
                });
    }

    private void deleteAddress(){
        // The sheet was closed before the confirmation, so this observer does not touch it.
        ApiClient.getInstance().deleteBtcAddress(selectedAddress.getWithdraw_address_id()).subscribe(new BaseObserver(){
            @Override
            public void onNext(Object body) {
                onDeleteResult((HttpResult) body);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
            private void onDeleteResult(HttpResult result){
                // Code 0 reloads the list without the deleted address; otherwise the server
                // message is shown.
                if(result.getCode() == 0){
                    loadAddresses();
                }else{
                    ToastUtils.showToast(getActivity(), result.getMessage());
                }
            }
        });
    }
}
