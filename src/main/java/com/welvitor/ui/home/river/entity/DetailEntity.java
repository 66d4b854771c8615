package com.welvitor.ui.home.river.entity;

/**
 * One name and value pair shown as a tile of a grid.
 */
public class DetailEntity {

    private String name;  //名称
    private String value;  //值

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
