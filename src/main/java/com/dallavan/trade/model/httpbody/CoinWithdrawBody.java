/*
 * Request body for a coin withdrawal, filled by its constructor and readable only through
 * reflection, since it has no getters.
 */
package com.dallavan.trade.model.httpbody;

public class CoinWithdrawBody {

    /**
     * coin_address : 111
     * trade_password : test
     * actual_amount : 100.00
     * sms_captcha : {"sequence":"email","validate_code":"新设备谷歌验证码"}
     * totp_captcha : {"sequence":"1","validate_code":"1"}
     * withdraw_address_id : 1
     */

    private String actual_amount;
    private String trade_password;
    private String coin_address;
    private String coin_type;
    private String withdraw_address_id;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;

    /**
     * Takes the amount as actual_amount and stores coin_type, a key the sample above does not
     * list. Both captchas come last.
     */
    public CoinWithdrawBody(String actual_amount, String trade_password, String coin_address, String coin_type, SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.actual_amount = actual_amount;
        this.trade_password = trade_password;
        this.coin_address = coin_address;
        this.coin_type = coin_type;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
    }

}
