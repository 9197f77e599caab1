/*
 * Wraps a single operate_token string, stored and returned unchanged, and null when unset.
 */
package com.dallavan.trade.model;

public class OperatorToken {
    private String operate_token;

    public String getOperate_token() {
        return operate_token;
    }

    public void setOperate_token(String operate_token) {
        this.operate_token = operate_token;
    }
}
