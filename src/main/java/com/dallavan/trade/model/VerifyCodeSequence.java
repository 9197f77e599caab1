/*
 * Holds one read-only string, the same kind of sequence value PicCaptcha carries.
 */
package com.dallavan.trade.model;

/**
 * Answer to an SMS or voice code request: the sequence the typed code is sent back with.
 */
public class VerifyCodeSequence {
    private String sequence;

    public String getSequence() {
        return sequence;
    }
}
