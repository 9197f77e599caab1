/*
 * Both fields are read-only strings; the image has to be Base64-decoded before it can be shown.
 */
package com.dallavan.trade.model;

/**
 * A picture captcha: img is the Base64 image, sequence names it when the typed code is sent back.
 */
public class PicCaptcha {
    private String sequence;
    private String img;

    public String getSequence() {
        return sequence;
    }

    public String getImg() {
        return img;
    }
}
