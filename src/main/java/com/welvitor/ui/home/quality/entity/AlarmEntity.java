/*
 * Plain data holder for one water quality alarm, filled through setters. The alarm history list
 * reads its type text, type code, create and clear times, and reason.
 */
package com.welvitor.ui.home.quality.entity;

public class AlarmEntity {

    private String id;
    private String alarmType;
    /**
     * The history adapter matches this against "DO", "nh3", "tp", "cod" and "ph" to pick an icon.
     */
    private String alarmTypeCode;
    private double monitorValue;//监测值
    private double standardValue;//标准值
    /**
     * Held as text, unlike the two double values above it.
     */
    private String diffValue;//超标值
    /**
     * The history adapter parses this, and clearTime, as "yyyy-MM-dd HH:mm:ss" text.
     */
    private String createTime;
    private String clearTime;
    /**
     * Exposed as isClear and setClear, the bean style for a boolean.
     */
    private boolean isClear;
    private String reason;//原因
    /**
     * A text form of the monitored value, kept beside the numeric monitorValue.
     */
    private String showValue;//使用字符串监测值

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public double getMonitorValue() {
        return monitorValue;
    }

    public void setMonitorValue(double monitorValue) {
        this.monitorValue = monitorValue;
    }

    public double getStandardValue() {
        return standardValue;
    }

    public void setStandardValue(double standardValue) {
        this.standardValue = standardValue;
    }

    public String getDiffValue() {
        return diffValue;
    }

    public void setDiffValue(String diffValue) {
        this.diffValue = diffValue;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getClearTime() {
        return clearTime;
    }

    public void setClearTime(String clearTime) {
        this.clearTime = clearTime;
    }

    public boolean isClear() {
        return isClear;
    }

    public void setClear(boolean clear) {
        isClear = clear;
    }

    public String getAlarmTypeCode() {
        return alarmTypeCode;
    }

    public void setAlarmTypeCode(String alarmTypeCode) {
        this.alarmTypeCode = alarmTypeCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }
}
