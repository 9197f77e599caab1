/*
 * Holds an int code and a String message, both private.
 */
package com.dallavan.trade.model;

/**
 * The error of a WebSocket reply.
 */
public class WSError {
    private int code;
    private String message;
}
