/*
 * Generic over the payload type T, so one envelope class serves every endpoint; getData returns
 * whatever payload the answer carried.
 */
package com.dallavan.trade.model;

/**
 * The envelope of every REST answer: code 0 means success, message explains any other code.
 */
public class HttpResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
