/*
 * Request body that holds the same sequence and code twice, once as top-level fields and once
 * inside a nested SmsCaptcha.
 */
package com.dallavan.trade.model.httpbody;

public class VerifyPhoneCodeBody {

    private String country_code;
    private String mobile;
    private String sequence;
    private String validate_code;
    private SmsCaptcha sms_captcha;

    /**
     * Leaves country_code and mobile null; the nested captcha is built from the same two
     * arguments, so both copies always match.
     */
    public VerifyPhoneCodeBody(String sequence, String validate_code) {
        this.sequence = sequence;
        this.validate_code = validate_code;
        sms_captcha = new SmsCaptcha(sequence, validate_code);
    }

    public VerifyPhoneCodeBody(String country_code, String mobile, String sequence, String validate_code) {
        this.country_code = country_code;
        this.mobile = mobile;
        this.sequence = sequence;
        this.validate_code = validate_code;
        sms_captcha = new SmsCaptcha(sequence, validate_code);
    }
}
