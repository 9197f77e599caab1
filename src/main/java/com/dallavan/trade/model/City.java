/*
 * Holds a province or city entry: its own code, a name and the code of its parent. They are plain
 * strings, and toString gives a debug string.
 */
package com.dallavan.trade.model;

/**
 * 省份或城市（银行卡表单的省市列表）
 */
public class City {
    private String code;
    private String name;
    /**
     * parent_code ties an entry to its parent by matching another entry's code, but this class
     * does not check that such an entry exists.
     */
    private String parent_code;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParent_code() {
        return parent_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    @Override
    public String toString() {
        return "City{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", parent_code='" + parent_code + '\'' +
                '}';
    }
}
