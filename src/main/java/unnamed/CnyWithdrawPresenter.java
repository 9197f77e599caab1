/*
 * The view is fixed in the constructor; setCoinType must come before loadData, since loadCoinInfo
 * reads coinType when loadData starts it. loadData fires the coin info and bank list requests
 * together, so the view may get showCoinInfo and showBankCard in either order. Each observer is
 * handed disposables, which unsubscribe clears.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.CoinInfo;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserBank;
import com.dallavan.trade.model.WithdrawInfo;
import com.dallavan.trade.model.httpbody.CnyWithdrawBody;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Serves CnyWithdrawContract.View: the default bank, CNY withdraw submission and coin info for
 * the asset given by setCoinType.
 */
public class CnyWithdrawPresenter implements CnyWithdrawContract.Presenter {

    /**
     * Never replaced after construction; every callback reports to it.
     */
    private CnyWithdrawContract.View view;

    private String coinType;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CnyWithdrawPresenter(CnyWithdrawContract.View view){
        this.view = view;
    }

    @Override
    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    @Override
    public void unsubscribe() {
        // clear, unlike dispose, keeps the composite usable, so loadData or submitWithdraw may run
        // again after unsubscribe.
        disposables.clear();
    }

    @Override
    public void loadData() {
        // Started first but not awaited; the two answers arrive independently.
        loadCoinInfo(coinType);
        ApiClient.getInstance().getUserBankList(null)
                .subscribe(new BaseObserver<List<UserBank>>(disposables) {
                    public void onResult(List<UserBank> userBanks) {
                        if (userBanks.size() > 0){
                            // showBankCard runs once for every bank flagged default. With no
                            // flagged bank the view gets no call.
                            for (UserBank bank:userBanks){
                                if (bank.is_default()){
                                    view.showBankCard(bank);
                                }
                            }
                        }
                    }

                    // Failures leave the view unchanged.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<UserBank> userBanks) {
                        // onNext just forwards to onResult, a plain method rather than an
                        // override.
                        onResult(userBanks);
                    }
                });
    }

    @Override
    public void submitWithdraw(CnyWithdrawBody body) {
        // The body goes to cnyWithdraw unchanged; no local check happens here.
        ApiClient.getInstance().cnyWithdraw(body)
                .subscribe(new BaseObserver<HttpResult>(disposables) {
                    public void onResult(HttpResult httpResult) {
                        // Code 0 means success. Any other code sends its message to the view.
                        if (httpResult.getCode() == 0){
                            // The answer's data is not read on success.
                            view.onWithdrawSuccess();
                        }else {
                            view.showMessage(httpResult.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // e.getMessage() can be null and is passed to the view as is.
                        view.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        onResult(httpResult);
                    }
                });
    }

    /**
     * asset is final so the anonymous observer can capture it.
     */
    private void loadCoinInfo(final String asset) {
        ApiClient.getInstance().getWithdrawInfo()
                .subscribe(new BaseObserver<WithdrawInfo>(disposables) {
                    public void onResult(WithdrawInfo withdrawInfo) {
                        // If rate_data has no entry for asset, infoObject is null and Gson turns
                        // it into a null CoinInfo passed to the view.
                        JsonObject infoObject = withdrawInfo.getRate_data().getAsJsonObject(asset);
                        Gson gson = new Gson();
                        // The JsonObject is written to a string and parsed again into CoinInfo,
                        // whose fields Gson fills by name. getAsJsonObject casts the entry, so an
                        // entry under asset that is a string or number instead of an object throws
                        // ClassCastException.
                        CoinInfo coinInfo = gson.fromJson(gson.toJson(infoObject), CoinInfo.class);
                        view.showCoinInfo(coinInfo);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Coin info failures reach showMessage, unlike bank list failures.
                        view.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(WithdrawInfo withdrawInfo) {
                        onResult(withdrawInfo);
                    }
                });
    }
}
