package com.welvitor.ui.home.illegal.entity;

/**
 * One illegal act on a river: where, when, from which source, whether it was handled.
 */
public class IllegalEntity {

    private String riverName;  //河道名称
    private String date;  //日期
    private String source;  //来源
    private boolean process;  //是否已处理
    private String desc;  //描述
    private String location;  //位置

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
