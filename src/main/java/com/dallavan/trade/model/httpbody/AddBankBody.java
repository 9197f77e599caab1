/*
 * Request body for adding a bank card. The constructor sets every field except cash_type, which
 * keeps its CNY default. The fields are private and have no getters, so only reflection can read
 * them.
 */
package com.dallavan.trade.model.httpbody;

public class AddBankBody {

    /**
     * bank_id : cbngzh
     * card_no : test
     * sms_captcha : {"sequence":"","validate_code":""}
     * card_branch : 浙江中行支行
     * city : bz
     * province : zj
     * cash_type : CNY
     * totp_captcha : {"sequence":"email","validate_code":"新设备谷歌验证码"}
     */

    private String bank_id;
    private String card_no;
    private SmsCaptcha sms_captcha;
    private String card_branch;
    private String city;
    private String province;
    private String cash_type = "CNY";
    private SmsCaptcha totp_captcha;

    
    /**
     * Parameter order differs from field order: sms_captcha comes after province, next to
     * totp_captcha, so callers must pass arguments in this order.
     */
    public AddBankBody(String bank_id, String card_no, String card_branch, String city,
                       String province, SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.bank_id = bank_id;
        this.card_no = card_no;
        this.sms_captcha = sms_captcha;
        this.card_branch = card_branch;
        this.city = city;
        this.province = province;
        this.totp_captcha = totp_captcha;
    }
}
