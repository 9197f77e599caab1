/*
 * Request body carrying a sequence and validation code as top-level strings, the same pair
 * SmsCaptcha nests, set once by the constructor.
 */
package com.dallavan.trade.model.httpbody;

public class VerifyPicCaptchaBody {

    /**
     * sequence : 1
     * validate_code : 1
     */

    private String sequence;
    private String validate_code;

    public VerifyPicCaptchaBody(String sequence, String validate_code) {
        this.sequence = sequence;
        this.validate_code = validate_code;
    }
}
