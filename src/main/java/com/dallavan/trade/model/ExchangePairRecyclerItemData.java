/*
 * Wraps one row of a list that mixes section titles and trading pairs. The title constructor sets
 * type 0 and the pair constructor sets type 1, leaving the other field null.
 */
package com.dallavan.trade.model;

public class ExchangePairRecyclerItemData {
    private String title;
    private ExchangePair data;
    private int type;

    public ExchangePairRecyclerItemData(String title) {
        this.title = title;
        type = 0;
    }

    public ExchangePairRecyclerItemData(ExchangePair data) {
        this.data = data;
        type = 1;
    }

    public ExchangePair getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setData(ExchangePair data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Changing type by hand can leave it out of step with which field is set.
     */
    public void setType(int type) {
        this.type = type;
    }
}
