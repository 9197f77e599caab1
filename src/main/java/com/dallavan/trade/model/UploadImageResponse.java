/*
 * Holds a single string, with a getter and no setter.
 */
package com.dallavan.trade.model;

/**
 * Answer to an image upload: the key under which the server keeps the image.
 */
public class UploadImageResponse {
    private String key;

    public String getKey() {
        return key;
    }
}
