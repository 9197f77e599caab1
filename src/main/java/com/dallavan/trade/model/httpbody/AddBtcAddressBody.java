/*
 * Request body for adding a coin address, built once through its constructor. With no getters or
 * setters, only reflection can read the private fields.
 */
package com.dallavan.trade.model.httpbody;

import android.support.annotation.Nullable;

public class AddBtcAddressBody {

    /**
     * coin_address : test
     * coin_type : CNY
     * remark : remark
     * sms_captcha : {"sequence":"","validate_code":""}
     * totp_captcha : {"sequence":"1","validate_code":"1"}
     */

    private String coin_address;
    private String coin_type;
    private String remark;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;

    /**
     * Only remark is marked as nullable; the other arguments carry no such mark and are stored as
     * passed.
     */
    public AddBtcAddressBody(String coin_address, String coin_type, @Nullable String remark, SmsCaptcha sms_captcha,
                             SmsCaptcha totp_captcha) {
        this.coin_address = coin_address;
        this.coin_type = coin_type;
        this.remark = remark;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
    }
}
