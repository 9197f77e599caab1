/*
 * A sequence paired with a validation code, nested by the request bodies here as their sms_captcha
 * and totp_captcha fields. Both values are strings with plain accessors; the sample pairs sequence
 * 49 with code 353521.
 */
package com.dallavan.trade.model.httpbody;

public class SmsCaptcha {
    /**
     * sequence : 49
     * validate_code : 353521
     */

    private String sequence;
    private String validate_code;


    public SmsCaptcha(String sequence, String validate_code) {
        this.sequence = sequence;
        this.validate_code = validate_code;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getValidate_code() {
        return validate_code;
    }

    public void setValidate_code(String validate_code) {
        this.validate_code = validate_code;
    }
}
