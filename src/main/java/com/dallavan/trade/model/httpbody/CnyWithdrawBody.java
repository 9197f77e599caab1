/*
 * Request body for a withdrawal to a user card, set only through its constructor.
 */
package com.dallavan.trade.model.httpbody;

public class CnyWithdrawBody {
    /**
     * user_card_id : 111
     * amount : 100.00
     * trade_password : test
     * sms_captcha : {"sequence":"1","validate_code":"1"}
     * totp_captcha : {"sequence":"1","validate_code":"1"}
     */

    private String amount;
    private String trade_password;
    private String user_card_id;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;

    /**
     * Arguments come in field order, not the key order of the sample above. amount is a string
     * such as 100.00, so its decimal text is stored exactly as passed.
     */
    public CnyWithdrawBody(String amount, String trade_password, String user_card_id, SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.amount = amount;
        this.trade_password = trade_password;
        this.user_card_id = user_card_id;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
    }
}
