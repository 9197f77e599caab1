/*
 * Shows the deposit address for one coin type and how many confirmations a deposit needs.
 * newInstance puts the coin type in the arguments, and onCreate reads it back. onCreateView
 * inflates the views and opens a Realm query for confirmation counts. onActivityCreated then
 * fetches the address, and its callback fills the address text and QR image and makes the copy
 * button work. onDestroyView closes the Realm opened for the view, and the menu's history item
 * opens another screen for the same coin type.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.AssetConfirmation;
import com.dallavan.trade.model.CoinAddressRes;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.LogUtils;
import com.dallavan.trade.utils.QrCodeUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.seekbar.DisplayUnits;
import com.google.zxing.WriterException;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class CoinChargeFragment extends Fragment {

    /**
     * Tag for the debug log written when the address request fails.
     */
    private static final String logTag = CoinChargeFragment.class.getSimpleName();


    private ImageView qrCodeView;
    private TextView addressView;
    private TextView tipsView;
    private TextView depositTipsView;
    /**
     * Read in onCreate and used for the address request, the Realm filter, both tip strings and
     * the history intent.
     */
    private String coinType;
    /**
     * Opened in onCreateView and closed in onDestroyView, so each view gets its own instance.
     */
    private Realm realm;
    // Held for the view's life: Realm keeps results only weakly, and results that are collected
    // call their listener no more.
    private RealmResults<AssetConfirmation> confirmations;
    private String address;

    /**
     * onCreate reads the argument back under the same "coin_type" key, so a fragment built without
     * this factory has no arguments and fails there.
     */
    public static CoinChargeFragment newInstance(String coinType) {
        CoinChargeFragment fragment = new CoinChargeFragment();
        Bundle args = new Bundle();
        args.putString("coin_type", coinType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The address stays null until this request succeeds; on error it is only logged, the
     * address text and QR image stay as they were and the copy button copies nothing.
     */
    private void requestAddress() {
        ApiClient.getInstance()
                .getCoinChargeAddress(coinType)
                .subscribe(new BaseObserver() {
                    // The address is stored before the QR code is built, so copying works even
                    // when the QR step throws.
                    public void showAddress(CoinAddressRes coinAddressRes) {
                        address = coinAddressRes.getCoin_address();
                        addressView.setText(address);
                        try {
                            // The bitmap is 150 by 150 dp, with each side passed through
                            // DisplayUnits.dpToPx before encoding.
                            Bitmap bitmap = QrCodeUtils.createQrBitmap(address, DisplayUnits.dpToPx(150), DisplayUnits.dpToPx(150));
                            qrCodeView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            // the QR code is left empty if it cannot be generated
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to CoinAddressRes; an item of any other type
                        // throws ClassCastException here.
                        showAddress((CoinAddressRes) o);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the view fields that the callback writes to are already
        // assigned.
        requestAddress();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coinType = getArguments().getString("coin_type");
        // Without this call the fragment never receives onCreateOptionsMenu or its item
        // selections.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_deposit_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.btc_charge_frag, container, false);
        qrCodeView = rootView.findViewById(R.id.qr_code_iv);
        addressView = rootView.findViewById(R.id.btc_address_tv);
        tipsView = rootView.findViewById(R.id.tips_tv);
        // The tip format gets the coin type as its only argument.
        tipsView.setText(String.format(getString(R.string.btc_send_tips), coinType));
        depositTipsView = rootView.findViewById(R.id.tv_tips);

        realm = Realm.getDefaultInstance();
        // The query is asynchronous, so the results start out unloaded; the listener fires once
        // they load and again on each change to matching rows.
        confirmations = realm.where(AssetConfirmation.class)
                .equalTo("asset_type", coinType)
                .findAllAsync();
        confirmations.addChangeListener(new RealmChangeListener<RealmResults<AssetConfirmation>>(){
                    @Override
                    public void onChange(RealmResults<AssetConfirmation> element) {
                        // Empty results leave the tip text as it was; otherwise only the first
                        // match is used, with the coin type filled in twice, followed by its
                        // confirm and can_withdraw_confirm counts.
                        if (element.size() > 0){
                            depositTipsView.setText(String.format(getString(R.string.coin_deposit_tips),coinType, coinType, element.get(0).getConfirm(), element.get(0).getCan_withdraw_confirm()));
                        }
                    }
                });
        rootView.findViewById(R.id.copy_tv).setOnClickListener(v -> {
                    // Nothing to copy until the address has arrived.
                    if (address == null) {
                        return;
                    }
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text",address);
                    // The clip is plain text labelled "text", holding the address as it came from
                    // the server.
                    cm.setPrimaryClip(clipData);
                    ToastUtils.showToastResId(getContext(), R.string.copy_success);
                }
        );
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with Realm.getDefaultInstance in onCreateView; the null check covers a view that
        // was destroyed before the Realm was opened.
        if (null != realm){
            realm.close();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()){
            case R.id.history:
                intent = new Intent(getActivity(), CommonActivity.class);
                // The coin type is passed on so the history screen covers the same coin as this
                // fragment.
                intent.putExtra("fragment_type", 552);
                intent.putExtra("coin_type", coinType);
                startActivity(intent);
                break;
        }

        // Every item, the history item included, ends here, so the return value always comes from
        // the superclass.
        return super.onOptionsItemSelected(item);
    }
}
