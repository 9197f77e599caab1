/*
 * Combines one order with a page of its fills. order holds the OrderDetail, and data holds the
 * OrderDealDetail list for the current page. The count, page, total and has_next fields describe
 * the paging, and a caller loading more would move past curr_page only while isHas_next() is true.
 */
package com.dallavan.trade.model;

import java.util.List;

public class OrderDetailRes {
    private int count;//数量
    private int curr_page;//当前页数
    private List<OrderDealDetail> data;//数据
    private boolean has_next;//是否有下一页
    /**
     * order and data default to null if unset; the counts, pages and totals default to 0 and
     * has_next to false.
     */
    private OrderDetail order;//订单
    private int total;//总数据量
    private int total_page;//总页数

    public int getCount() {
        return count;
    }

    public int getCurr_page() {
        return curr_page;
    }

    public List<OrderDealDetail> getData() {
        return data;
    }

    public OrderDetail getOrder() {
        return order;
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

    public void setData(List<OrderDealDetail> data) {
        this.data = data;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public void setOrder(OrderDetail order) {
        this.order = order;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
