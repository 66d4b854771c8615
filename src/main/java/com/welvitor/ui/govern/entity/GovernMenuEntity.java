package com.welvitor.ui.govern.entity;

/**
 * One entry of the governance home grid: the id GovernFragment switches on, the label and the
 * icon's drawable id.
 */
public class GovernMenuEntity {

    private String id;
    private String name;
    private int resId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
