/*
 * Request body holding one validation code string, such as 123456, set by the constructor.
 */
package com.dallavan.trade.model.httpbody;

public class GoolgeAuthBody {

    /**
     * validate_code : 123456
     */

    private String validate_code;

    public GoolgeAuthBody(String validate_code) {
        this.validate_code = validate_code;
    }

}
