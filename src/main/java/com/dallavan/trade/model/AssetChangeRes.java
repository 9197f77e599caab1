/*
 * Wraps one page of asset change log entries together with the paging counters that came with it:
 * count, current page, total, total pages and a has_next flag.
 */
package com.dallavan.trade.model;

import java.util.List;

public class AssetChangeRes {
    /**
     * The counters are ints stored as given. Nothing here checks that curr_page stays within
     * total_page or that count matches the list size.
     */
    private int count;
    private int curr_page;
    /**
     * data stays null until it is set. toString guards that case, but getData returns the
     * reference as it is, so callers must check for null before iterating.
     */
    private List<AssetChangeLog> data;
    private boolean has_next;
    private int total;
    private int total_page;

    public int getCount() {
        return count;
    }

    public int getCurr_page() {
        return curr_page;
    }

    public List<AssetChangeLog> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_page() {
        return total_page;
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

    public void setData(List<AssetChangeLog> data) {
        this.data = data;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    @Override
    public String toString() {
        // Only the list size is printed, or null when there is no list.
        return "AssetChangeLog{" +
                "data=" + (data == null ? null : data.size()) +
                ", count=" + count +
                ", curr_page=" + curr_page +
                ", has_next=" + has_next +
                ", total=" + total +
                ", total_page=" + total_page +
                '}';
    }
}
