/*
 * Declares the exchange's REST API as a Retrofit interface, grouped into market data, sign-in and
 * registration, account assets, fiat and coin deposits and withdrawals, order placement and
 * cancellation, security settings, bank cards, identity verification, messages and announcements.
 * Every method returns an RxJava Observable of HttpResult, typed with a payload model or left raw
 * when the caller only needs the success or error envelope. Each request is made when the
 * Observable is subscribed, not when the method is called. Paths begin with a slash, so Retrofit
 * resolves them against the host of the base URL and drops any path the base URL carries. Login
 * and SMS-code requests take a captcha value as an HTTP header, while the other inputs go in JSON
 * bodies, path segments or query strings.
 */
package com.dallavan.trade.http;

import com.dallavan.trade.model.AnnouncementRes;
import com.dallavan.trade.model.AppSetting;
import com.dallavan.trade.model.AssetChangeRes;
import com.dallavan.trade.model.Bank;
import com.dallavan.trade.model.BtcAddress;
import com.dallavan.trade.model.CashDeposit;
import com.dallavan.trade.model.ChargeBankCardInfo;
import com.dallavan.trade.model.CityEntity;
import com.dallavan.trade.model.CnyDepositInfo;
import com.dallavan.trade.model.CnyWithdrawInfo;
import com.dallavan.trade.model.CoinAddressRes;
import com.dallavan.trade.model.CoinDepositInfo;
import com.dallavan.trade.model.CoinType;
import com.dallavan.trade.model.ExchangePair;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.MessageCount;
import com.dallavan.trade.model.MessageResponse;
import com.dallavan.trade.model.OperatorToken;
import com.dallavan.trade.model.OrderDetailRes;
import com.dallavan.trade.model.OrderPwInfo;
import com.dallavan.trade.model.OtherTradeTickerRes;
import com.dallavan.trade.model.PendingOrderList;
import com.dallavan.trade.model.PicCaptcha;
import com.dallavan.trade.model.PrimaryCertificationInfo;
import com.dallavan.trade.model.SubNotifyModel;
import com.dallavan.trade.model.Ticker;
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
import com.dallavan.trade.model.httpbody.DepositBody;
import com.dallavan.trade.model.httpbody.EditBankBody;
import com.dallavan.trade.model.httpbody.EditBtcAddressBody;
import com.dallavan.trade.model.httpbody.EmailLoginBody;
import com.dallavan.trade.model.httpbody.ModifyLoginPwBody;
import com.dallavan.trade.model.httpbody.ModifyTradePwBody;
import com.dallavan.trade.model.httpbody.PhoneLoginBody;
import com.dallavan.trade.model.httpbody.PrimaryRealNameBody;
import com.dallavan.trade.model.httpbody.PutLimitOrderParam;
import com.dallavan.trade.model.httpbody.PutMarketOrderParam;
import com.dallavan.trade.model.httpbody.SeniorVerifyBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.model.httpbody.Subscription;
import com.dallavan.trade.model.httpbody.TwoFactorLoginBody;
import com.dallavan.trade.model.httpbody.UserInfoBody;
import com.dallavan.trade.model.httpbody.VerifyPhoneCodeBody;
import com.dallavan.trade.model.httpbody.VerifyPicCaptchaBody;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface HttpService {

    /**
     * Fetches the ticker list for one coin, and unlike most endpoints here it sits under /v1
     * rather than /exchange/v1. The coin string replaces the {coin} segment after URL encoding:
     * getTicker("btc") requests GET /v1/ticker/btc, and a value containing a slash is encoded
     * rather than opening a new path segment. The response body is unwrapped into HttpResult
     * holding a List of Ticker, so an empty list means the server returned no entries rather than
     * an error. The same path and return type are declared in TickerService, so either interface
     * produces the same request.
     */
    @GET("/v1/ticker/{coin}")
    Observable<HttpResult<List<Ticker>>> getTicker(@Path("coin") String coin);

    /**
     * Returns the list of asset names that tickers are published for, taking no parameters and
     * sending no body. Because the path ends in the literal segment "asset", it collides with the
     * template in getTicker: getTicker("asset") builds GET /v1/ticker/asset, the same URL as this
     * call, yet Retrofit would try to parse that response as a List of Ticker instead of a List of
     * String. Callers that take coin names from this list and pass them to getTicker therefore
     * rely on no coin being named "asset". Like getTicker, it uses the /v1 prefix rather than
     * /exchange/v1.
     */
    @GET("/v1/ticker/asset")
    Observable<HttpResult<List<String>>> getTickerAsset();

    /*交易区市场查询*/
    @GET("/exchange/v1/market/info")
    Observable<HttpResult<List<ExchangePair>>> getMarketInfo();

    /*交易区资产查询*/
    @GET("/exchange/v1/market/asset")
    Observable<HttpResult<List<String>>> getMarketAsset();

    /*获取订阅信息*/
    @GET("/exchange/v1/market/subscription")
    Observable<HttpResult<List<Subscription>>> getSubscription(@Query("asset_type") String asset_type);


    /*存储订阅信息*/
    @POST("/exchange/v1/market/subscription")
    Observable<HttpResult> postSubNotify(@Body SubNotifyModel body);


    /*获取市场深度*/
    @GET("/exchange/v1/market/depth/merge")
    Observable<HttpResult> getMarketMerge();

    /*登录-邮箱*/
    @POST("/exchange/v1/app/user/sign/in/email")
    Observable<HttpResult<UserInfo>> loginByEmail(@Header("captcha") String captcha, @Body EmailLoginBody body);

    /*登录-手机*/
    @POST("/exchange/v1/app/user/sign/in/mobile")
    Observable<HttpResult<UserInfo>> loginByPhone(@Header("captcha") String captcha, @Body PhoneLoginBody body);


    /*提交注册登录*/
    @Headers("Content-Type: application/json")
    @POST("/exchange/v1/user/sign/up/mobile")
    Observable<HttpResult<UserInfo>> submitRegister(@Body UserRegisterInfo body);

    /*-------------------------账户信息-------------------------*/
    /*个人资产明细*/
    @GET("/exchange/v1/account/asset/cny")
    Observable<HttpResult<AssetsResponse>> queryAssets();


    /*查询充值币种*/
    @GET("/exchange/v1/account/asset/setting")
    Observable<HttpResult<CoinType>> getAssetSetting();


    /*获取获取币类中资金的充值地址*/
    @GET("/exchange/v1/bank/deposit/address/{coin_type}")
    Observable<HttpResult<CoinAddressRes>> getCoinChargeAddress(@Path("coin_type") String coin);

    /*获取币种变动日志*/
    @GET("/exchange/v1/account/balance/history")
    Observable<HttpResult<AssetChangeRes>> getAssetChangeLog(@Query("asset") String asset, @Query("business") String business, @Query("start_time") int start, @Query("end_time") int end, @Query("limit") int limit, @Query("page") int page);

    /*获取法币充值公司银行卡*/
    @GET("/exchange/v1/bank/company/card")
    Observable<HttpResult<ChargeBankCardInfo>> getChargeBankCardInfo();

    /*法币充值申请*/
    @POST("/exchange/v1/account/cash/deposit")
    Observable<HttpResult<CashDeposit>> cashDeposit(@Body DepositBody body);

    /*查询用户充值法币记录*/
    @GET("/exchange/v1/account/cash/deposit")
    Observable<HttpResult<ArrayListCommonRes<List<CnyDepositInfo>>>> getCnyDepositHistory(@Query("limit") int limit, @Query("page") int page);

    /*查询法币提现费率*/
    @GET("/exchange/v1/account/user/rate")
    Observable<HttpResult<WithdrawInfo>> getWithdrawInfo();

    /*法币提现*/
    @POST("/exchange/v1/account/cash/withdraw")
    Observable<HttpResult> cnyWithdraw(@Body CnyWithdrawBody cnyWithdrawBody);

    /*查询用户提现法币记录*/
    @GET("/exchange/v1/account/cash/withdraw")
    Observable<HttpResult<ArrayListCommonRes<List<CnyWithdrawInfo>>>> getCnyWithdrawHistory(@Query("limit") int limit, @Query("page") int page);

    /*查询法币充值状态*/
    @GET("/exchange/v1/account/cash/deposit/{cash_deposit_id}")
    Observable<HttpResult> queryCashDepositHistory(@Path("cash_deposit_id") String cash_deposit_id);

    /*获得币充值记录*/
    @GET("/exchange/v1/account/coin/deposit")
    Observable<HttpResult<ArrayListCommonRes<List<CoinDepositInfo>>>> getCoinDepositHistory(@Query("coin_type") String coin_type, @Query("limit") int limit, @Query("page") int page);

    /*获得币提现记录*/
    @GET("/exchange/v1/account/coin/withdraw")
    Observable<HttpResult<ArrayListCommonRes<List<CoinWithdrawHistory>>>> getCoinWithdrawHistory(@Query("coin_type") String coin_type, @Query("limit") int limit, @Query("page") int page);


    /*提现币*/
    @POST("/exchange/v1/account/coin/withdraw")
    Observable<HttpResult<CoinWithdrawRes>> coinWithdraw(@Body CoinWithdrawBody body);

    /*提币时的快捷添加地址*/
    @POST("/exchange/v1/bank/coin/withdraw/address/{coin_withdraw_id}")
    Observable<HttpResult> quickAddAddress(@Path("coin_withdraw_id") String withdrawId, @Body AddBtcAddressBody body);

    /*语音短信*/
    @GET("/exchange/v1/message/sms")
    Observable<HttpResult<VerifyCodeSequence>> queryPhoneVerifyCode(@Header("captcha") String captcha, @Query("country_code") String countryCode, @Query("is_voice") int isVoice, @Query("mobile") String phone, @Query("sms_type") String smsType);


    /*重置密码*/
    @PUT("/exchange/v1/user/sign/reset/by/mobile")
    Observable<HttpResult> resetPhoneLoginPw(@Body UserRegisterInfo body);


    /*-------------------------挂单-------------------------*/

    /*下市价单*/
    @POST("/exchange/v1/order/market")
    Observable<HttpResult> putMarketOrder(@Body PutMarketOrderParam body);

    /*下限价单*/
    @POST("/exchange/v1/order/limit")
    Observable<HttpResult> putLimitOrder(@Body PutLimitOrderParam body);


    /*查询未完成订单*/
    @GET("/exchange/v1/order/pending")
    Observable<HttpResult<PendingOrderList>> queryPendingOrder(@Query("market") String market, @Query("page") int page, @Query("limit") int limit);

    /*撤销挂单*/
    @DELETE("/exchange/v1/order/pending")
    Observable<HttpResult> cancelOrder(@Query("market") String market, @Query("order_id") String order_id);


    /*-------------------------委托记录-------------------------*/
    /*获取订单交易明细*/
    @GET("/exchange/v1/order/finished/{order_id}")
    Observable<HttpResult<OrderDetailRes>> getOrderDetail(@Path("order_id") String order_id, @Query("limit") int limit, @Query("page") int page);

    /*取消法币提现申请*/
    @DELETE("/exchange/v1/account/cash/withdraw/{cash_withdraw_id}")
    Observable<HttpResult> cancelCnyWithdraw(@Path("cash_withdraw_id") String cash_withdraw_id);

    /*取消币种提现接口*/
    @DELETE("/exchange/v1/account/coin/withdraw/{coin_withdraw_id}")
    Observable<HttpResult> cancelCoinWithdraw(@Path("coin_withdraw_id") String coin_withdraw_id);

    /*-------------------------安全中心-------------------------*/

    /*查询用户提币地址列表*/
    @GET("/exchange/v1/bank/withdraw/address")
    Observable<HttpResult<List<BtcAddress>>> getBtcAddressList(@Query("coin_type") String coin_type);

    /*获取交易密码设置信息*/
    @GET("/exchange/v1/order/info")
    Observable<HttpResult<OrderPwInfo>> getOrderPwInfo();

    /*设置交易密码*/
    @POST("/exchange/v1/user/safety/trade")
    Observable<HttpResult> addTradePw(@Body AddTradePwBody body);


    /*用户设置提币地址*/
    @POST("/exchange/v1/bank/withdraw/address")
    Observable<HttpResult> addBtcAddress(@Body AddBtcAddressBody body);


    /*修改提币地址*/
    @PUT("/exchange/v1/bank/withdraw/address/{withdraw_address_id}")
    Observable<HttpResult> editBtcAddress(@Path("withdraw_address_id") String address_id, @Body EditBtcAddressBody body);

    /*-------------------------个人中心-------------------------*/


    /*修改绑定手机*/
    @PUT("/exchange/v1/user/mobile")
    Observable<HttpResult> modifyMobile(@Body VerifyPhoneCodeBody body);


    /*绑定新手机*/
    @POST("/exchange/v1/user/mobile")
    Observable<HttpResult> addNewMobile(@Body VerifyPhoneCodeBody body);

    /*校验登录密码*/
    @POST("/exchange/v1/user/safety/login")
    Observable<HttpResult> verifyLoginPw(@Body ModifyLoginPwBody body);

    /*修改登录密码*/
    @PUT("/exchange/v1/user/safety/login")
    Observable<HttpResult> modifyLoginPw(@Body ModifyLoginPwBody body);

    /*修改交易密码*/
    @PATCH("/exchange/v1/user/safety/trade")
    Observable<HttpResult> modifyTradePw(@Body ModifyTradePwBody body);


    /*修改用户信息*/
    @PUT("/exchange/v1/user/")
    Observable<HttpResult> modifyUserInfo(@Body UserInfoBody body);

    /*获取手机语音短信*/
    @GET("/exchange/v1/user/sign/up/mobile")
    Observable<HttpResult<VerifyCodeSequence>> queryVerifyCodeSequence(@Query("country_code") String countryCode, @Query("is_voice") int isVoice, @Query("mobile") String phone);

    /*上传图片*/
    @POST("/exchange/v1/upload/private/image")
    Observable<HttpResult<UploadImageResponse>> uploadFile(@Body RequestBody body);


    /*-------------------------消息中心-------------------------*/
    /*校验手机验证码*/
    @POST("/exchange/v1/message/validate/sms")
    Observable<HttpResult> verifyPhoneCode(@Body VerifyPhoneCodeBody body);


    /*校验图形验证*/
    @POST("/exchange/v1/user/sign/captcha")
    Observable<HttpResult> verifyPicCaptcha(@Body VerifyPicCaptchaBody body);


    /*获取图形验证码*/
    @GET("/exchange/v1/user/sign/captcha")
    Observable<HttpResult<PicCaptcha>> queryPicCaptcha();

    /*获取消息*/
    @GET("/exchange/v1/message/")
    Observable<HttpResult<MessageResponse>> getMessageList(@Query("limit") int limit, @Query("page") int page, @Query("status") String status);


    /*消息已读*/
    @POST("/exchange/v1/message/{message_id}")
    Observable<HttpResult> readMessage(@Path("message_id") int message_id);

    /*消息总览*/
    @GET("/exchange/v1/message/count")
    Observable<HttpResult<MessageCount>> getMessageCount();


    /*全部消息已读*/
    @POST("/exchange/v1/message/count")
    Observable<HttpResult> readAllMessage();

    /*两步验证登录*/
    @POST("/exchange/v1/user/sign/in")
    Observable<HttpResult<UserInfo>> twoFactorLogin(@Body TwoFactorLoginBody body);

    /*校验尾号验证*/
    @PUT("/exchange/v1/message/validate/sms")
    Observable<HttpResult> verifyResisterPhoneCode(@Body VerifyPhoneCodeBody body);

    /*校验注册短信验证码*/
    @PUT("/exchange/v1/message/validate/sms")
    Observable<HttpResult> verifyRegisterPhoneCode(@Body VerifyPhoneCodeBody body);

    /*获取国际手机列表*/
    @GET("/exchange/v1/user/sign/country")
    Observable<HttpResult<List<CityEntity>>> getPhoneCountryList();


    /*获取绑定银行卡下拉列表*/
    @GET("/exchange/v1/bank/")
    Observable<HttpResult<List<Bank>>> getSupportBankList();


    /*查询用户银行卡*/
    @GET("/exchange/v1/bank/user/card")
    Observable<HttpResult<List<UserBank>>> getUserBankList(@Query("cash_type") String cash_type);


    /*用户内部信息*/
    @GET("/exchange/v1/app/user/")
    Observable<HttpResult<UserInfo>> queryPersonalInfo();

    /*用户上传设备信息*/
    @POST("/exchange/v1/app/user/device")
    Observable<HttpResult> updateDevice(@Body UserDevice device);



    /*-------------------------公告-------------------------*/

    /*查询最新公告*/
    @GET("/exchange/v1/message/announcement/last")
    Observable<HttpResult<AnnouncementRes>> getAnnouncementLatest();


    /*消息公告*/
    @GET("/exchange/v1/message/announcement")
    Observable<HttpResult<ArrayListCommonRes<List<AnnouncementRes>>>> getAnnouncementList(@Query("limit") int limit, @Query("page") int page);


    /*获取当前版本最新更新信息*/
    @GET("/exchange/v1/app/setting/")
    Observable<HttpResult<AppSetting>> getAppSetting();

    /*删除提币地址*/
    @DELETE("/exchange/v1/bank/withdraw/address/{withdraw_address_id}")
    Observable<HttpResult> deleteBtcAddress(@Path("withdraw_address_id") String address_id);


    /*主账户-初级验证实名认证*/
    @POST("/exchange/v1/bank/junior")
    Observable<HttpResult> addPrimaryRealNameVerify(@Body PrimaryRealNameBody body);

    /*谷歌验签*/
    @POST("/exchange/v1/user/validate/totp")
    Observable<HttpResult<OperatorToken>> verifyGoogleAuth(@Body SmsCaptcha body);


    /*添加银行卡*/
    @POST("/exchange/v1/bank/user/card")
    Observable<HttpResult> addBankCard(@Body AddBankBody body);

    /*修改银行卡*/
    @PUT("/exchange/v1/bank/user/card/{user_card_id}")
    Observable<HttpResult> editBankCard(@Path("user_card_id") String user_card_id, @Body EditBankBody body);

    /*删除银行卡*/
    @DELETE("/exchange/v1/bank/user/card/{user_card_id}")
    Observable<HttpResult> deleteBankCard(@Path("user_card_id") String user_card_id);


    /*高级验证*/
    @POST("/exchange/v1/bank/senior")
    Observable<HttpResult> addSeniorVerify(@Body SeniorVerifyBody body);

    /*查询初级实名认证信息*/
    @GET("/exchange/v1/bank/junior")
    Observable<HttpResult<PrimaryCertificationInfo>> getPrimaryCertificationInfo();


    /*other-trade-other*/
    @GET("/exchange/v1/market/ticker/index")
    Observable<HttpResult<List<OtherTradeTickerRes>>> getOtherTradeTicker(@Query("asset_type") String asset_type);
}
