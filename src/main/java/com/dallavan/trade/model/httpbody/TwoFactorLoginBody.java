/*
 * Login request body carrying an operate token and a sign-in log id alongside SMS and TOTP captcha
 * objects, all fixed by the constructor and readable only by reflection.
 */
package com.dallavan.trade.model.httpbody;

public class TwoFactorLoginBody {

    /**
     * operate_token : 1
     * sign_in_log_id : 1
     * sms_captcha : {"sequence":"","validate_code":""}
     * totp_captcha : {"sequence":"email","validate_code":"新设备谷歌验证码"}
     */

    private String operate_token;
    private String sign_in_log_id;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;

    public TwoFactorLoginBody(String operate_token, String sign_in_log_id, SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.operate_token = operate_token;
        this.sign_in_log_id = sign_in_log_id;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
    }
}
