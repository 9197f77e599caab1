/*
 * Request body that carries a trade password with two captcha objects, all fixed by the
 * constructor and exposed through no getters.
 */
package com.dallavan.trade.model.httpbody;

public class AddTradePwBody {

    /**
     * trade_password : test
     * sms_captcha : {"sequence":"","validate_code":""}
     * totp_captcha : {"sequence":"email","validate_code":"新设备谷歌验证码"}
     */

    private String trade_password;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;

    public AddTradePwBody(String trade_password, SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.trade_password = trade_password;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
    }
}
