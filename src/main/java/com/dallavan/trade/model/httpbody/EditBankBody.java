/*
 * Request body with a single flag, is_default, set once by the constructor and never changed.
 */
package com.dallavan.trade.model.httpbody;

public class EditBankBody {

    /**
     * is_default : true
     */

    private boolean is_default;

    public EditBankBody(boolean is_default) {
        this.is_default = is_default;
    }
}
