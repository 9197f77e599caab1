/*
 * Declares the presenter and view interfaces of the sign-in pages. The presenter sends email,
 * phone and two-factor logins, and it reports errors, success, captcha needs and second-factor
 * needs back through the view.
 */
package com.dallavan.trade.login;

import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.httpbody.PhoneLoginBody;
import com.dallavan.trade.model.httpbody.TwoFactorLoginBody;

public class LoginContract {
    interface Presenter {
        void loginEmail(String gt,String email, String password);
        void loginPhone(String gt,PhoneLoginBody phoneLoginBody);
        void loginTwoFactor(TwoFactorLoginBody body);
        /**
         * Drops the answers still on their way, for a view that is gone.
         */
        void unsubscribe();
    }
    interface LoginView {
        void showError(String err);
        void onLoginSuccess(String token);
        void showTwoFactorDialog(UserInfo userInfo);
        void verifyCaptcha();
    }

}
