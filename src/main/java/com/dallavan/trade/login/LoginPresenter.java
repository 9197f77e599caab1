/*
 * Runs the phone, email and two-factor login calls for a login view and turns each server answer
 * into one view callback through a single shared observer. A result code of 0 stores the returned
 * user and token in AppSession and reports success, code 9 hands the returned data to the view's
 * two-factor dialog, code 5 asks the view for a captcha, and any other code shows the server
 * message. loginTwoFactor sends through the same observer, so its answer is sorted by the same
 * codes. Pending requests are tied to disposables, which unsubscribe clears.
 */
package com.dallavan.trade.login;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.httpbody.EmailLoginBody;
import com.dallavan.trade.model.httpbody.PhoneLoginBody;
import com.dallavan.trade.model.httpbody.TwoFactorLoginBody;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;

public class LoginPresenter implements LoginContract.Presenter {
    private final static String TAG = LoginPresenter.class.getSimpleName();
    private LoginContract.LoginView view;
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One observer serves all three login methods, so a two-factor retry is judged by the same
     * code table as the first attempt.
     */
    private Observer<HttpResult<UserInfo>> loginSubscriber
            = new BaseObserver(disposables) {
        public void handleResult(HttpResult<UserInfo> result) {
            if (result.getCode() == 0) {
                UserInfo userInfo = result.getData();
                // The session is filled before the view is told, so anything the view starts from
                // onLoginSuccess already sees the token and profile.
                AppSession.setToken(userInfo.getToken());
                AppSession.setUserInfo(userInfo);
                view.onLoginSuccess(userInfo.getToken());
                AppConfig.uploadDeviceStatus(true);
            }  else if (result.getCode() == 9) {
                view.showTwoFactorDialog(result.getData());
            } else if (result.getCode() == 5) {
                view.verifyCaptcha();
            } else {
                view.showError(result.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable) {
            LogUtils.logDebug(TAG,"error:" + throwable.getMessage());
            view.showError(throwable.getMessage());
        }

        @Override
        public void onNext(Object o) {
            handleResult((HttpResult) o);
        }
    };

    public LoginPresenter(LoginContract.LoginView view) {
        this.view = view;
    }

    @Override
    public void unsubscribe() {
        // clear disposes pending calls but, unlike dispose, leaves the container usable, so this
        // presenter can still start logins afterwards.
        disposables.clear();
    }

    @Override
    public void loginTwoFactor(TwoFactorLoginBody twoFactorLoginBody) {
        ApiClient.getInstance().twoFactorLogin(twoFactorLoginBody)
                .subscribe(loginSubscriber);
    }

    @Override
    public void loginPhone(String gt, PhoneLoginBody phoneLoginBody) {
        ApiClient.getInstance().loginByPhone(gt, phoneLoginBody)
                .subscribe(loginSubscriber);
    }

    @Override
    public void loginEmail(String gt, String email, String loginPw) {
        ApiClient.getInstance().loginByEmail(gt, new EmailLoginBody(email, loginPw))
                .subscribe(loginSubscriber);
    }
}
