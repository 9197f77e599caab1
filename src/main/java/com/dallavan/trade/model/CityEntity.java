/*
 * Holds a key/value entry that can be serialized and shown in an indexed list; first_letter is the
 * field the list indexes by.
 */
package com.dallavan.trade.model;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

public class CityEntity implements Serializable, IndexableEntity {
    /**
     * key starts as "86" and stays that way unless setKey is called.
     */
    private String key = "86";
    private String value;
    private String first_letter;

    @Override
    public String getFieldIndexBy() {
        return first_letter;
    }

    public String getFirst_letter() {
        return first_letter;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void setFieldIndexBy(String fieldIndexBy) {
        this.first_letter = fieldIndexBy;
    }

    @Override
    public void setFieldPinyinIndexBy(String fieldPinyinIndexBy) {

    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
