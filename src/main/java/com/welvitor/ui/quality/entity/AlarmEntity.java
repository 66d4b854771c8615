/*
 * Holds one alarm record as plain fields, each with a getter and setter and no validation. In this
 * document the alarm history list reads the type name, type code, both times and the reason: the
 * code picks the row icon, the times are strings reformatted for display, and an empty reason
 * hides the reason line.
 */
package com.welvitor.ui.quality.entity;

public class AlarmEntity {
    private String id;
    private String alarmType;
    /**
     * Matched exactly against "DO", "ph", "nh3", "tp" and "cod" by the history list to choose an
     * icon; any other value gets none of those icons.
     */
    private String alarmTypeCode;
    private double monitorValue;
    private double standardValue;
    private String diffValue;
    /**
     * Kept as text rather than a date type; the history list hands it to DateUtil with the pattern
     * yyyy-MM-dd HH:mm:ss, as it does clearTime.
     */
    private String createTime;
    private String clearTime;
    private boolean isClear;
    private String reason;
    private String showValue;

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
