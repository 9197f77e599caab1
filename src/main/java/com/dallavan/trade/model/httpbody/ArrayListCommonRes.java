/*
 * Generic paged response holder in which each field has a getter and setter, so it can be filled
 * and read back field by field. T is the payload type, shown as a list in the sample.
 */
package com.dallavan.trade.model.httpbody;

public class ArrayListCommonRes<T>{

    /**
     * curr_page : 2
     * total : 100
     * total_page : 5
     * has_next : true
     * data : []
     */

    private int curr_page;
    private int total;
    private int total_page;
    private boolean has_next;
    private T data;
    /**
     * count has no sample in the comment above and is handled like the other ints, staying 0
     * unless set.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurr_page() {
        return curr_page;
    }

    public void setCurr_page(int curr_page) {
        this.curr_page = curr_page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public boolean isHas_next() {
        return has_next;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
