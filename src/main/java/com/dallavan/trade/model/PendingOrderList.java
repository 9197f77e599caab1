/*
 * Holds three paging values, count, curr_page and has_next, through plain getters and setters with
 * no checks; until set, the ints read 0 and has_next reads false.
 */
package com.dallavan.trade.model;

public class PendingOrderList  {
    private int count;
    private int curr_page;
    private boolean has_next;

    public int getCount() {
        return count;
    }

    public int getCurr_page() {
        return curr_page;
    }

    public boolean isHas_next() {
        return has_next;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurr_page(int curr_page) {
        this.curr_page = curr_page;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }
}
