package com.welvitor.ui.home.quality.entity;

/**
 * One sensor (water quality index) of a monitor with its latest reading.
 */
public class RiverWaterKpiEntity {

    private String id;//传感器编码
    private String name;
    private String unit;
    private double value;//监测值
    private String showValue;//使用字符串监测值
    private double standardValue;//标准值
    private boolean over;//是否超标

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public void setStandardValue(double standardValue) {
        this.standardValue = standardValue;
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }
}
