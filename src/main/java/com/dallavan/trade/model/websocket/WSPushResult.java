/*
 * params is a list of Object, so each reader must check or cast the values; getParams returns the
 * field's own list.
 */
package com.dallavan.trade.model.websocket;

import java.util.List;

/**
 * A WebSocket push: the method names it, params carry its values.
 */
public class WSPushResult {
    private String method;
    private List<Object> params;

    public String getMethod() {
        return method;
    }

    public List<Object> getParams() {
        return params;
    }
}
