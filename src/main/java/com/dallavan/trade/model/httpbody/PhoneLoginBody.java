/*
 * Login request body with a country code, mobile number, password and one SMS captcha. Unlike
 * several sibling bodies, it has no totp_captcha field.
 */
package com.dallavan.trade.model.httpbody;

public class PhoneLoginBody {

    /**
     * mobile : 1
     * login_password : test
     * sms_captcha : {"sequence":"","validate_code":""}
     * country_code : 1
     */
    private String country_code;
    private String mobile;
    private String login_password;
    private SmsCaptcha sms_captcha;

    public PhoneLoginBody(String country_code, String mobile, String login_password, SmsCaptcha sms_captcha) {
        this.country_code = country_code;
        this.mobile = mobile;
        this.login_password = login_password;
        this.sms_captcha = sms_captcha;
    }

}
