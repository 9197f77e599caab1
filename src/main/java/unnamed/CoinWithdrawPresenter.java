/*
 * Each Presenter method takes a request from the shared ApiClient and subscribes a BaseObserver
 * built with the one CompositeDisposable, so unsubscribe can drop every pending answer at once.
 * Results and error messages go to the View given at construction. loadCoinInfo also picks the
 * asset's entry out of the full withdraw info before handing it on.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.BtcAddress;
import com.dallavan.trade.model.CoinInfo;
import com.dallavan.trade.model.WithdrawInfo;
import com.dallavan.trade.model.httpbody.CoinWithdrawBody;
import com.dallavan.trade.model.httpbody.CoinWithdrawRes;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Serves CoinWithdrawContract.View: the saved withdrawal addresses and coin info for one asset,
 * and the coin withdraw submission.
 */
public class CoinWithdrawPresenter implements CoinWithdrawContract.Presenter {

    private CoinWithdrawContract.View view;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The view is kept for the presenter's whole life, and every callback below calls it, so
     * answers that arrive after the screen is gone still reach it unless unsubscribe ran first.
     */
    public CoinWithdrawPresenter(CoinWithdrawContract.View view){
        this.view = view;
    }

    @Override
    public void loadAddresses(String asset) {
        // Each emission is forwarded from onNext to onResult and shown as it is; onError here does
        // nothing, so the view only ever sees successful lists.
        ApiClient.getInstance().getBtcAddressList(asset)
                .subscribe(new BaseObserver<List<BtcAddress>>(disposables) {
                    public void onResult(List<BtcAddress> addresses) {
                        view.showAddresses(addresses);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<BtcAddress> addresses) {
                        onResult(addresses);
                    }
                });
    }

    @Override
    public void loadCoinInfo(final String asset) {
        // The request takes no asset: the whole withdraw info comes back and only the rate_data
        // member keyed by asset is used, which is why asset is final for the anonymous observer to
        // read it.
        ApiClient.getInstance().getWithdrawInfo()
                .subscribe(new BaseObserver<WithdrawInfo>(disposables) {
                    public void onResult(WithdrawInfo withdrawInfo) {
                        // If rate_data has no entry for asset, infoObject is null and Gson turns
                        // it into a null CoinInfo passed to the view.
                        JsonObject infoObject = withdrawInfo.getRate_data().getAsJsonObject(asset);
                        Gson gson = new Gson();
                        // Writing the JsonObject back to a JSON string and parsing that as
                        // CoinInfo lets Gson map its fields by name.
                        CoinInfo coinInfo = gson.fromJson(gson.toJson(infoObject), CoinInfo.class);
                        view.showCoinInfo(coinInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(WithdrawInfo withdrawInfo) {
                        onResult(withdrawInfo);
                    }
                });
    }

    @Override
    public void withdraw(CoinWithdrawBody body) {
        // coinWithdraw is unwrapped: a refused withdraw arrives as an error carrying the message.
        ApiClient.getInstance().coinWithdraw(body)
                .subscribe(new BaseObserver<CoinWithdrawRes>(disposables) {
                    public void onResult(CoinWithdrawRes res) {
                        view.showWithdrawResult(res);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getMessage() may be null for some exceptions, and that null is what the
                        // view receives.
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(CoinWithdrawRes res) {
                        onResult(res);
                    }
                });
    }

    @Override
    public void unsubscribe() {
        // clear disposes every tracked subscription but, unlike dispose, leaves the container
        // usable, so the same presenter can start new requests afterwards.
        disposables.clear();
    }
}
