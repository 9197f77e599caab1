/*
 * Request body for a new trade password with identity fields and two captchas, all fixed by the
 * constructor.
 */
package com.dallavan.trade.model.httpbody;

public class ModifyTradePwBody {

    /**
     * trade_password : test
     * sms_captcha : {"sequence":"","validate_code":""}
     * totp_captcha : {"sequence":"email","validate_code":"新设备谷歌验证码"}
     * id_card : 1
     * id_name : 1
     */

    private String trade_password;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;
    private String id_card;
    private String id_name;

    /**
     * Takes id_name before id_card, the reverse of field order; both are strings, so swapped
     * arguments still compile.
     */
    public ModifyTradePwBody(String trade_password, String id_name, String id_card, SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.trade_password = trade_password;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
        this.id_name = id_name;
        this.id_card = id_card;
    }
}
