/*
 * Holds one page of messages together with paging figures: item count, current page, total items,
 * total pages, whether a next page exists, and the unread count. It does no paging itself. A
 * caller loading more would move past curr_page only while isHas_next() is true.
 */
package com.dallavan.trade.model;

import java.util.List;

public class MessageResponse {
    private int count;//数据量
    private int curr_page;//当前页数
    /**
     * The list of Message items for this page is null, not empty, if never set, so check it before
     * iterating.
     */
    private List<Message> data;
    private boolean has_next;//是否有下一页
    private int not_view_count;//未读取的数量
    private int total;//总数据量
    private int total_page;//总页数

    public int getCount() {
        return count;
    }

    public int getCurr_page() {
        return curr_page;
    }

    public List<Message> getData() {
        return data;
    }

    public int getNot_view_count() {
        return not_view_count;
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

    public void setData(List<Message> data) {
        this.data = data;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public void setNot_view_count(int not_view_count) {
        this.not_view_count = not_view_count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

}
