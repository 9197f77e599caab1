/*
 * Holds one unread-message count, which stays 0 if never set, so zero cannot tell no unread
 * messages from no value.
 */
package com.dallavan.trade.model;

public class MessageCount {
    private int not_view_count;

    public int getNot_view_count() {
        return not_view_count;
    }

    public void setNot_view_count(int not_view_count) {
        this.not_view_count = not_view_count;
    }
}
