/*
 * Carries a list of Order records plus three int values, limit, offset and total, each with its
 * own getter and setter. Nothing is checked or derived: the ints start at 0 and records stays null
 * until it is set.
 */
package com.dallavan.trade.model.websocket;

import com.dallavan.trade.model.Order;

import java.util.List;

public class FinishOrderResult {

    private int limit;
    private int offset;
    private List<Order> records;
    private int total;

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public List<Order> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRecords(List<Order> records) {
        this.records = records;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
