/*
 * Builds one process-wide Retrofit service over OkHttp and exposes each backend call as an RxJava
 * Observable that runs on the io scheduler and delivers on the Android main thread. Every request
 * first passes a header interceptor, which stamps language, session token, platform and app
 * version, then the logging interceptor. Calls come in two shapes. Methods typed with HttpResult
 * hand the envelope to the caller, who must check its code. Methods that map through
 * ResultUnwrapper emit only the data, or fail with ApiException. The instance is built lazily on
 * the first getInstance call, and the headers are read again on every request.
 */
package com.dallavan.trade.http;

import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.dallavan.trade.AppSession;
import com.dallavan.trade.model.AnnouncementRes;
import com.dallavan.trade.model.AppSetting;
import com.dallavan.trade.model.AssetChangeRes;
import com.dallavan.trade.model.Bank;
import com.dallavan.trade.model.BtcAddress;
import com.dallavan.trade.model.ChargeBankCardInfo;
import com.dallavan.trade.model.CityEntity;
import com.dallavan.trade.model.CnyDepositInfo;
import com.dallavan.trade.model.CnyWithdrawInfo;
import com.dallavan.trade.model.CoinAddressRes;
import com.dallavan.trade.model.CoinDepositInfo;
import com.dallavan.trade.model.CoinType;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.MessageResponse;
import com.dallavan.trade.model.OperatorToken;
import com.dallavan.trade.model.OrderDetailRes;
import com.dallavan.trade.model.OtherTradeTickerRes;
import com.dallavan.trade.model.PicCaptcha;
import com.dallavan.trade.model.PrimaryCertificationInfo;
import com.dallavan.trade.model.SubNotifyModel;
import com.dallavan.trade.model.UploadImageResponse;
import com.dallavan.trade.model.UserBank;
import com.dallavan.trade.model.UserDevice;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.UserRegisterInfo;
import com.dallavan.trade.model.VerifyCodeSequence;
import com.dallavan.trade.model.WithdrawInfo;
import com.dallavan.trade.model.httpbody.AddBankBody;
import com.dallavan.trade.model.httpbody.AddBtcAddressBody;
import com.dallavan.trade.model.httpbody.AddTradePwBody;
import com.dallavan.trade.model.httpbody.ArrayListCommonRes;
import com.dallavan.trade.model.httpbody.AssetsResponse;
import com.dallavan.trade.model.httpbody.CnyWithdrawBody;
import com.dallavan.trade.model.httpbody.CoinWithdrawBody;
import com.dallavan.trade.model.httpbody.CoinWithdrawHistory;
import com.dallavan.trade.model.httpbody.CoinWithdrawRes;
import com.dallavan.trade.model.httpbody.EditBankBody;
import com.dallavan.trade.model.httpbody.EditBtcAddressBody;
import com.dallavan.trade.model.httpbody.EmailLoginBody;
import com.dallavan.trade.model.httpbody.ModifyLoginPwBody;
import com.dallavan.trade.model.httpbody.ModifyTradePwBody;
import com.dallavan.trade.model.httpbody.PhoneLoginBody;
import com.dallavan.trade.model.httpbody.PrimaryRealNameBody;
import com.dallavan.trade.model.httpbody.SeniorVerifyBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.model.httpbody.Subscription;
import com.dallavan.trade.model.httpbody.TwoFactorLoginBody;
import com.dallavan.trade.model.httpbody.UserInfoBody;
import com.dallavan.trade.model.httpbody.VerifyPhoneCodeBody;
import com.dallavan.trade.model.httpbody.VerifyPicCaptchaBody;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.LogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ApiClient {
    private static final String tag = ApiClient.class.getSimpleName();
    /**
     * Read once, when the single instance is built; the field initializer runs before the
     * constructor body, so the value is ready when it reaches the Retrofit builder, and later
     * changes to the system property are not seen.
     */
    private String baseUrl = System.getProperty("trade.api.url", "https://api.exchange.example");

    private Retrofit retrofit;
    /**
     * Assigned once in the constructor and never replaced; every public method delegates to this
     * proxy.
     */
    private HttpService httpService;

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private ApiClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The lambda runs per request, not once at construction, so a token stored in
                    // AppSession after login is sent on the next call without rebuilding the
                    // client.
                    Request oldRequest = chain.request();
                    // addHeader appends rather than replaces, so a request that already carries
                    // one of these names sends both values. The +"" concatenation turns
                    // versionName and versionCode into strings; a null would go out as the text
                    // null.
                    Request.Builder newRequestBuilder = oldRequest.newBuilder()
                            .addHeader("Accept-Language", AppConfig.language)
                            .addHeader("Authorization", AppSession.token)
                            .addHeader("platform","Android")
                            .addHeader("version",AppConfig.versionName+"")
                            .addHeader("build",AppConfig.versionCode+"");
                    // Application interceptors run in the order they were added, so the logging
                    // interceptor added next sees the request with these headers already on it.
                    return chain.proceed(newRequestBuilder.build());
                })
                // BASIC keeps the Authorization header and request bodies out of the log
                .addInterceptor(new HttpLoggingInterceptor(message -> LogUtils.logError(tag
                        , "message:" + message)).setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // The lenient Gson accepts loosely formed JSON that the strict parser would reject. The
        // RxJava2 adapter is what lets the service methods return Observable. A malformed base URL
        // makes Retrofit throw here, and because this runs inside the holder's static initializer,
        // the first getInstance call would fail with ExceptionInInitializerError.
        retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl).build();
        httpService = retrofit.create(HttpService.class);
    }

    /**
     * Code 0 counts as success and yields getData(); any other code, negative ones included, is
     * thrown as ApiException, which map turns into onError. Example: code 0 with a list gives
     * onNext(list); code 1001 gives onError(ApiException(1001, message)). If the data is null on
     * code 0, RxJava 2's map rejects the null and the stream fails with NullPointerException. The
     * class is inner rather than static, so each new ResultUnwrapper<>() holds a reference to this
     * client.
     */
    public class ResultUnwrapper<T> implements Function<HttpResult<T>, T> {
        @Override
        public T apply(HttpResult<T> wrapped) throws Exception {
            if (wrapped.getCode() != 0) {
                throw new ApiException(wrapped.getCode(), wrapped.getMessage());
            }
            return wrapped.getData();
        }
    }

    /**
     * The JVM initializes this holder class once, on first access, and serializes that
     * initialization across threads, so INSTANCE is constructed exactly once and only when
     * getInstance is first called.
     */
    private static class ApiClientHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }


    /**
     * Raw envelope, typed HttpResult with no type argument, so getData() is untyped. A non-zero
     * code arrives through onNext rather than onError, and the subscriber must test getCode
     * itself.
     */
    public Observable<HttpResult> readMessage(int id) {
        // subscribeOn(io) runs the network call off the main thread. unsubscribeOn(io) makes
        // disposal, which cancels the OkHttp call, also happen on io. observeOn hands the results
        // to the main thread for UI use. Every method in this class repeats these three steps.
        return httpService.readMessage(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped, so the caller gets the history page or an ApiException. The map step sits ahead
     * of observeOn, so the code check runs before the hand-off to AndroidSchedulers.mainThread() and any ApiException is
     * delivered after it. limit and page go to the service with no bounds check.
     */
    public Observable<ArrayListCommonRes<List<CnyWithdrawInfo>>> getCnyWithdrawHistory(int limit, int page) {
        return httpService.getCnyWithdrawHistory(limit, page)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped like the history calls. status is passed to the service as a plain string, with no
     * check here.
     */
    public Observable<MessageResponse> getMessageList(int limit, int page,String status) {
        return httpService.getMessageList(limit, page,status)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the raw envelope; the subscription model is sent as the request body unchanged.
     */
    public Observable<HttpResult> postSubNotify(SubNotifyModel body) {
        return httpService.postSubNotify(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Raw envelope; success must be read from the code by the caller.
     */
    public Observable<HttpResult> updateDevice(UserDevice body) {
        return httpService.updateDevice(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped, so a refused registration ends in onError with ApiException, and success emits
     * the UserInfo alone.
     */
    public Observable<UserInfo> submitRegister(UserRegisterInfo body) {
        return httpService.submitRegister(body)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> addBankCard(AddBankBody body) {
        return httpService.addBankCard(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> addBtcAddress(AddBtcAddressBody body) {
        return httpService.addBtcAddress(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> addTradePw(AddTradePwBody body) {
        return httpService.addTradePw(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike coinWithdraw below, a refused CNY withdrawal arrives as onNext with a non-zero code,
     * not as an ApiException.
     */
    public Observable<HttpResult> cnyWithdraw(CnyWithdrawBody body) {
        return httpService.cnyWithdraw(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped: the subscriber receives the CoinWithdrawRes payload, or an ApiException carrying
     * the server's code and message.
     */
    public Observable<CoinWithdrawRes> coinWithdraw(CoinWithdrawBody body) {
        return httpService.coinWithdraw(body)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> modifyLoginPw(ModifyLoginPwBody body) {
        return httpService.modifyLoginPw(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> modifyTradePw(ModifyTradePwBody body) {
        return httpService.modifyTradePw(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> addPrimaryRealNameVerify(PrimaryRealNameBody body) {
        return httpService.addPrimaryRealNameVerify(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> addSeniorVerify(SeniorVerifyBody body) {
        return httpService.addSeniorVerify(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps a typed envelope, so the caller can read both the code and an OperatorToken without a
     * cast.
     */
    public Observable<HttpResult<OperatorToken>> verifyGoogleAuth(SmsCaptcha body) {
        return httpService.verifyGoogleAuth(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Typed envelope like the login calls; the caller decides what to do with a non-zero code.
     */
    public Observable<HttpResult<UserInfo>> twoFactorLogin(TwoFactorLoginBody body) {
        return httpService.twoFactorLogin(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> modifyUserInfo(UserInfoBody body) {
        return httpService.modifyUserInfo(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> verifyPhoneCode(VerifyPhoneCodeBody body) {
        return httpService.verifyPhoneCode(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult> verifyPicCaptcha(VerifyPicCaptchaBody body) {
        return httpService.verifyPicCaptcha(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * type is passed through as given and selects the list on the server side; the unwrapped list
     * is emitted whole.
     */
    public Observable<List<UserBank>> getUserBankList(String type) {
        return httpService.getUserBankList(type)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same paging pair as the CNY history, plus a leading type string, all forwarded in this
     * order.
     */
    public Observable<ArrayListCommonRes<List<CoinWithdrawHistory>>> getCoinWithdrawHistory(String type,int limit, int page) {
        return httpService.getCoinWithdrawHistory(type,limit, page)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * withdrawId goes into the service call separately from the body; the body type is the same one
     * addBtcAddress uses.
     */
    public Observable<HttpResult> quickAddAddress(String withdrawId,AddBtcAddressBody body) {
        return httpService.quickAddAddress(withdrawId,body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The card id travels separately from the body, so the body alone does not identify which card
     * is edited.
     */
    public Observable<HttpResult> editBankCard(String id, EditBankBody body) {
        return httpService.editBankCard(id, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same shape as editBankCard, keyed by the address id.
     */
    public Observable<HttpResult> editBtcAddress(String id, EditBtcAddressBody body) {
        return httpService.editBtcAddress(id, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Login results stay wrapped, so the caller reads both the code and the UserInfo from the
     * envelope. captcha is passed to the service as given.
     */
    public Observable<HttpResult<UserInfo>> loginByEmail(String captcha,EmailLoginBody body) {
        return httpService.loginByEmail(captcha, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same envelope-returning shape as loginByEmail, with a PhoneLoginBody. A rejected login comes
     * back through onNext with a non-zero code. A transport or non-2xx HTTP failure comes back
     * through onError.
     */
    public Observable<HttpResult<UserInfo>> loginByPhone(String captcha,PhoneLoginBody body) {
        return httpService.loginByPhone(captcha, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Two positions of the service call are always sent as 0. Callers of this method can set only
     * coin, businessType, limit and page.
     */
    public Observable<HttpResult<AssetChangeRes>> getAssetChangeLog(String coin, String businessType, int limit, int page) {
        // Typed envelope rather than unwrapped, so the caller reads AssetChangeRes through getData
        // after checking the code.
        return httpService.getAssetChangeLog(coin, businessType, 0, 0, limit, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HttpResult<VerifyCodeSequence>> queryPhoneVerifyCode(@Nullable String captcha, String country, int isVoice, String phone, String smsType) {
        return httpService.queryPhoneVerifyCode(captcha, country, isVoice, phone, smsType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes a prebuilt RequestBody, so the caller chooses the content type and the bytes; nothing
     * is wrapped or checked here.
     */
    public Observable<HttpResult<UploadImageResponse>> uploadFile(RequestBody file) {
        return httpService.uploadFile(file)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped list with no parameters; an empty list is emitted as is.
     */
    public Observable<List<CityEntity>> getPhoneCountryList() {
        return httpService.getPhoneCountryList()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deposit counterpart of getCnyWithdrawHistory, using the same limit and page pair and the
     * same unwrapping.
     */
    public Observable<ArrayListCommonRes<List<CnyDepositInfo>>> getCnyDepositHistory(int limit, int page) {
        return httpService.getCnyDepositHistory(limit, page)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reuses the registration body type, but unlike submitRegister the envelope is returned
     * unchanged.
     */
    public Observable<HttpResult> resetPhoneLoginPw(UserRegisterInfo body) {
        return httpService.resetPhoneLoginPw(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shares ModifyLoginPwBody with modifyLoginPw. Which server action runs depends on the method
     * called, not on the body.
     */
    public Observable<HttpResult> verifyLoginPw(ModifyLoginPwBody body) {
        return httpService.verifyLoginPw(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * verifyPhoneCode, addNewMobile and modifyMobile take the same body type; the method chosen
     * picks the endpoint.
     */
    public Observable<HttpResult> verifyRegisterPhoneCode(VerifyPhoneCodeBody body) {
        return httpService.verifyRegisterPhoneCode(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Raw envelope keyed only by the card id.
     */
    public Observable<HttpResult> deleteBankCard(String id) {
        return httpService.deleteBankCard(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * coin narrows the history before paging; all three values go to the service unchanged.
     */
    public Observable<ArrayListCommonRes<List<CoinDepositInfo>>> getCoinDepositHistory(String coin, int limit, int page) {
        return httpService.getCoinDepositHistory(coin, limit, page)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Typed envelope, so the caller reads the UserInfo only after checking the code.
     */
    public Observable<HttpResult<UserInfo>> queryPersonalInfo() {
        return httpService.queryPersonalInfo()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Paged list unwrapped into ArrayListCommonRes. Compare getAnnouncementLatest, which emits a
     * single item.
     */
    public Observable<ArrayListCommonRes<List<AnnouncementRes>>> getAnnouncementList(int limit, int page) {
        return httpService.getAnnouncementList(limit, page)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Raw envelope; the phone and code travel in the shared VerifyPhoneCodeBody.
     */
    public Observable<HttpResult> addNewMobile(VerifyPhoneCodeBody body) {
        return httpService.addNewMobile(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped list of saved addresses for one coin; the coin string is not checked here.
     */
    public Observable<List<BtcAddress>> getBtcAddressList(String coin) {
        return httpService.getBtcAddressList(coin)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes the order id, then a page size and a page number like the history methods. Both values
     * go to the service unchanged.
     */
    public Observable<HttpResult<OrderDetailRes>> getOrderDetail(String orderId, int limit, int page) {
        return httpService.getOrderDetail(orderId, limit, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped with no parameters. Each subscription issues a fresh request, so resubscribing
     * fetches a new captcha.
     */
    public Observable<PicCaptcha> queryPicCaptcha() {
        return httpService.queryPicCaptcha()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same body type as addNewMobile, sent to a different service method.
     */
    public Observable<HttpResult> modifyMobile(VerifyPhoneCodeBody body) {
        return httpService.modifyMobile(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Address counterpart of deleteBankCard.
     */
    public Observable<HttpResult> deleteBtcAddress(String id) {
        return httpService.deleteBtcAddress(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped single object; a non-zero code ends the stream with ApiException.
     */
    public Observable<PrimaryCertificationInfo> getPrimaryCertificationInfo() {
        return httpService.getPrimaryCertificationInfo()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * assetType selects the market on the server side, and the unwrapped list is emitted whole.
     */
    public Observable<List<OtherTradeTickerRes>> getOtherTradeTicker(String assetType) {
        return httpService.getOtherTradeTicker(assetType)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped list of supported banks with no parameters.
     */
    public Observable<List<Bank>> getSupportBankList() {
        return httpService.getSupportBankList()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped deposit address for the coin given; a failure code becomes onError.
     */
    public Observable<CoinAddressRes> getCoinChargeAddress(String coin) {
        return httpService.getCoinChargeAddress(coin)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped, so subscribers see AssetsResponse directly, or ApiException.
     */
    public Observable<AssetsResponse> queryAssets() {
        return httpService.queryAssets()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Raw envelope; the caller checks the code to learn whether the cancel was accepted.
     */
    public Observable<HttpResult> cancelCnyWithdraw(String id) {
        return httpService.cancelCnyWithdraw(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped card details, fetched with no parameters.
     */
    public Observable<ChargeBankCardInfo> getChargeBankCardInfo() {
        return httpService.getChargeBankCardInfo()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Coin counterpart of cancelCnyWithdraw, with the same raw envelope.
     */
    public Observable<HttpResult> cancelCoinWithdraw(String id) {
        return httpService.cancelCoinWithdraw(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Despite the method name, it emits a single CoinType object after unwrapping.
     */
    public Observable<CoinType> getAssetSetting() {
        return httpService.getAssetSetting()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped list filtered by assetType on the server side.
     */
    public Observable<List<Subscription>> getSubscription(String assetType) {
        return httpService.getSubscription(assetType)
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwrapped WithdrawInfo with no parameters.
     */
    public Observable<WithdrawInfo> getWithdrawInfo() {
        return httpService.getWithdrawInfo()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits one AnnouncementRes, not a page; a null data field on code 0 fails inside
     * ResultUnwrapper.
     */
    public Observable<AnnouncementRes> getAnnouncementLatest() {
        return httpService.getAnnouncementLatest()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Unwrapped AppSetting; the request still carries the session header, whatever the token
     * holds.
     */
    public Observable<AppSetting> getAppSetting() {
        return httpService.getAppSetting()
                .map(new ResultUnwrapper<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Bulk counterpart of readMessage(id): no id is sent, and the raw envelope returns.
     */
    public Observable<HttpResult> readAllMessage() {
        return httpService.readAllMessage()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


}
