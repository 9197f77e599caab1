/*
 * Pairs an Order with an int status; the only constructor takes both, so there is no no-argument
 * way to create one, though the setters can replace either value later.
 */
package com.dallavan.trade.model.websocket;

import com.dallavan.trade.model.Order;

public class OrderUpdateResult {

    public OrderUpdateResult(int status, Order order) {
        this.status = status;
        this.order = order;
    }

    private Order order;

    private int status;

    public Order getOrder() {
        return order;
    }

    public int getStatus() {
        return status;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
