/*
 * Request body that sets a trade password with an identity card and name plus one SMS captcha, all
 * fixed by the constructor, which takes arguments in field order.
 */
package com.dallavan.trade.model.httpbody;

public class TradePwBody {

    /**
     * id_card : 1
     * id_name : 1
     * trade_password : 1
     * sms_captcha : {"sequence":"","validate_code":""}
     */

    private String id_card;
    private String id_name;
    private String trade_password;
    private SmsCaptcha sms_captcha;

    public TradePwBody(String id_card, String id_name, String trade_password, SmsCaptcha sms_captcha) {
        this.id_card = id_card;
        this.id_name = id_name;
        this.trade_password = trade_password;
        this.sms_captcha = sms_captcha;
    }
}
