/*
 * Lists coins for the page type passed in the fragment_type argument, and sends a tap to a page in
 * CommonActivity. When the account lacks a requirement, the tap opens a different page instead.
 * setupList loads the coin settings, which are written to Realm and fill the list. It also loads
 * the user info and the withdraw info into AppSession, which the tap handler reads. The Realm
 * instance opens in onCreateView, and onDestroyView closes it after clearing any pending settings
 * request.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.AssetConfirmation;
import com.dallavan.trade.model.AssetType;
import com.dallavan.trade.model.CoinType;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.WithdrawInfo;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.LogUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickCoinTypeFragment extends Fragment {
    private static final String TAG = PickCoinTypeFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreate. It picks both the coins listed and what a tap does, and
     * it is also passed to CoinTypeAdapter for the row text.
     */
    private int fragmentType;
    private ListView listView;
    private List<String> coinNames = new ArrayList<>();
    private CoinTypeAdapter adapter;
    /**
     * The settings' asset_type rows. saveAssetTypes and openWithdrawPage read each row's element 0
     * as the code, element 1 as the Chinese name and element 2 as the symbol.
     */
    private List<List<String>> assetTypes;
    private Realm realm;
    private CoinType coinType;
    // The coin settings still on their way when the view goes are dropped with its Realm.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The type travels in the arguments Bundle, which the fragment manager keeps when it recreates
     * the fragment.
     */
    public static PickCoinTypeFragment newInstance(int fragmentType) {
        PickCoinTypeFragment pickCoinTypeFragment = new PickCoinTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", fragmentType);
        pickCoinTypeFragment.setArguments(bundle);
        return pickCoinTypeFragment;
    }

    /**
     * Runs one transaction per asset type. Each one finds the row by its code, creates the row if
     * it is missing, then overwrites the Chinese name and the symbol, so repeated loads update
     * rows instead of adding duplicates.
     */
    private void saveAssetTypes(CoinType coinType) {
        List<List<String>> assetTypes = coinType.getAsset_type();
        for (List<String> assetType : assetTypes) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    AssetType realmAssetType = realm.where(AssetType.class).equalTo("asset_type", assetType.get(0)).findFirst();
                    if (realmAssetType == null) {
                        // AssetType has no primary key: create it plain and set the key field.
                        realmAssetType = realm.createObject(AssetType.class);
                        realmAssetType.setAsset_type(assetType.get(0));
                    }
                    realmAssetType.setChinese(assetType.get(1));
                    realmAssetType.setSymbol(assetType.get(2));
                }
            });
        }
    }

    /**
     * Keeps each coin's confirmations ({"BTC": {"confirm": 1, "can_withdraw_confirm": 6}, ...}) as an
     * AssetConfirmation row, which the coin deposit pages read.
     */
    private void saveConfirmations(CoinType coinType) {
        // Writes all entries in one transaction. Each entry must carry both counts; a missing one
        // throws inside the transaction, which Realm cancels.
        realm.executeTransaction(realm -> {
            for (Map.Entry<String, JsonElement> entry : coinType.getConfirmations().entrySet()) {
                AssetConfirmation confirmation = realm.where(AssetConfirmation.class).equalTo("asset_type", entry.getKey()).findFirst();
                if (confirmation == null) {
                    confirmation = realm.createObject(AssetConfirmation.class);
                    confirmation.setAsset_type(entry.getKey());
                }
                JsonObject counts = entry.getValue().getAsJsonObject();
                confirmation.setConfirm(counts.get("confirm").getAsInt());
                confirmation.setCan_withdraw_confirm(counts.get("can_withdraw_confirm").getAsInt());
            }
        });
    }

    /**
     * CNY opens its page with no coin extra. Any other coin passes its code as coin_type.
     */
    private void openCurrencyPage(String type) {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        if (type.equals("CNY")) {
            intent.putExtra("fragment_type", 543);//银行卡列表
        } else {
            intent.putExtra("fragment_type", 544);
            intent.putExtra("coin_type", type);
        }
        startActivity(intent);
    }

    private void setupList() {
        // The adapter shares coinNames, so the list stays empty until the settings answer fills
        // it.
        adapter = new CoinTypeAdapter(getActivity(), coinNames, fragmentType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps are ignored until both the user info and the withdraw info have arrived.
            if (AppSession.userInfo == null || AppSession.withdrawInfo == null) {
                return;
            }
            if (fragmentType == 536) {
                openDepositPage(coinNames.get(position));
            } else if (fragmentType == 537) {
                //提现

                if (coinNames.get(position).equals("CNY")) {

                    // A CNY withdrawal needs a senior identity, a user card and a trade password;
                    // if any is missing, the tap opens page 562 instead.
                    if (AppSession.userInfo.isHas_senior_identity()
                            && AppSession.userInfo.isHas_user_card()
                            && AppSession.userInfo.isHas_trade_password()) {
                        openWithdrawPage(coinNames.get(position));
                    } else {
                        Intent intent = new Intent(getActivity(), CommonActivity.class);
                        intent.putExtra("fragment_type", 562);
                        startActivity(intent);
                    }

                } else {
                    if (AppSession.withdrawInfo.isHas_cash_deposit()) {
                        //有现金保证金时需要高级认证和交易密码
                        if (AppSession.userInfo.isHas_senior_identity() && AppSession.userInfo.isHas_trade_password()) {
                            openWithdrawPage(coinNames.get(position));
                        } else {
                            Intent intent = new Intent(getActivity(), CommonActivity.class);
                            intent.putExtra("fragment_type", 563);
                            startActivity(intent);
                        }
                    } else {
                        //否则需要实名认证和交易密码
                        if (!TextUtils.isEmpty(AppSession.userInfo.getId_name()) && AppSession.userInfo.isHas_trade_password()) {
                            openWithdrawPage(coinNames.get(position));
                        } else {
                            Intent intent = new Intent(getActivity(), CommonActivity.class);
                            intent.putExtra("fragment_type", 563);
                            startActivity(intent);
                        }
                    }
                }
            } else if (fragmentType == 541) {
                openCurrencyPage(coinNames.get(position));
            }
        });

        ApiClient.getInstance().getAssetSetting().subscribe(new BaseObserver<CoinType>(disposables) {
            @Override
            public void onNext(CoinType coinType) {
                handleCoinType(coinType);
            }

            private void handleCoinType(CoinType coinType) {
                coinNames.clear();
                // assetTypes is set before the list is refreshed, and rows appear only after that,
                // so openWithdrawPage always has the rows to search.
                assetTypes = coinType.getAsset_type();
                PickCoinTypeFragment.this.coinType = coinType;
                saveAssetTypes(coinType);
                // Both Realm writes run on this callback, before the list is drawn.
                saveConfirmations(coinType);
                if (fragmentType == 536) {
                    coinNames.addAll(coinType.getDeposit_asset_type());
                } else {
                    // 537 and 541 list the withdraw types: CNY (bank cards) and the coins
                    // (addresses).
                    coinNames.addAll(coinType.getWithdraw_asset_type());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logDebug(TAG, e.getMessage());
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
        });

        // The taps read the user info and the withdraw info; load both, as nothing before this
        // page may have.
        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver<HttpResult<UserInfo>>() {
            @Override
            public void onNext(HttpResult<UserInfo> result) {
                // A non-zero code leaves any profile already stored in AppSession unchanged.
                if (result.getCode() == 0) {
                    AppSession.setUserInfo(result.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logDebug(TAG, e.getMessage());
            }
        });
        ApiClient.getInstance().getWithdrawInfo().subscribe(new BaseObserver<WithdrawInfo>() {
            @Override
            public void onNext(WithdrawInfo withdrawInfo) {
                // The withdraw info's has_cash_deposit decides which requirements a coin
                // withdrawal checks.
                AppSession.withdrawInfo = withdrawInfo;
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logDebug(TAG, e.getMessage());
            }
        });
    }

    /**
     * CNY needs an id name and a user card, or it opens page 561. Other coins need an id name and
     * a protect type, or they open page 560 with nee_verify_type 6. When the requirements are met,
     * the tap opens 538, or 539 with coin_type set.
     */
    private void openDepositPage(String coinName) {
        Intent intent;
        if (coinName.equals("CNY")) {
            if (TextUtils.isEmpty(AppSession.userInfo.getId_name()) || !AppSession.userInfo.isHas_user_card()) {
                intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 561);
                startActivity(intent);
                return;
            }

            intent = new Intent(getActivity(), CommonActivity.class);
            intent.putExtra("fragment_type", 538);
            startActivity(intent);
        } else {
            //需要实名认证并设置安全验证方式
            if (TextUtils.isEmpty(AppSession.userInfo.getId_name()) || TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 560);
                intent.putExtra("nee_verify_type", 6);
                startActivity(intent);
                return;
            }

            intent = new Intent(getActivity(), CommonActivity.class);
            intent.putExtra("fragment_type", 539);
            intent.putExtra("coin_type", coinName);
            startActivity(intent);
        }
    }

    /**
     * The symbol extra comes from the first asset_type row whose code matches the coin. With no
     * match, the extra is left out and only coin_type is sent.
     */
    private void openWithdrawPage(String coinName) {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        if (coinName.equals("CNY")) {
            intent.putExtra("fragment_type", 540);
        } else {
            intent.putExtra("fragment_type", 546);
        }
        for (List<String> assetType : assetTypes) {
            if (assetType.get(0).equals(coinName)) {
                intent.putExtra("symbol", assetType.get(2));
                break;
            }
        }
        intent.putExtra("coin_type", coinName);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments Bundle that newInstance sets; without it getArguments() returns
        // null.
        fragmentType = getArguments().getInt("fragment_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pick_coin_type, container, false);
        listView = view.findViewById(R.id.lv_pick_coin_type);
        // The Realm opens before setupList, because the settings callback writes through it.
        realm = Realm.getDefaultInstance();
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing first stops a late settings answer from writing to the Realm once it is closed.
        disposables.clear();
        if (realm != null) {
            realm.close();
        }
    }
}
