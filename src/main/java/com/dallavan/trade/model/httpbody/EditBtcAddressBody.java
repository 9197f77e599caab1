/*
 * Request body carrying a default flag and a remark, both fixed by the constructor, with no
 * accessors.
 */
package com.dallavan.trade.model.httpbody;

public class EditBtcAddressBody {

    /**
     * is_default : true
     * remark : remark
     */

    private boolean is_default;
    private String remark;

    public EditBtcAddressBody(boolean is_default, String remark) {
        this.is_default = is_default;
        this.remark = remark;
    }
}
