package com.welvitor.ui.home.entity;

import java.io.Serializable;

/**
 * One sign-in of the history: day, times, place and address. Serializable because the
 * list is handed to SignMapActivity in a Bundle.
 */
public class SignHistoryEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String signDate;  //签到日期 yyyy-MM-dd
    private String startTime;  //签到时间 HH:mm:ss
    private String endTime;  //结束时间
    private double latitude;  //纬度
    private double longitude;  //经度
    private String signAddr;  //签到地址

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSignAddr() {
        return signAddr;
    }

    public void setSignAddr(String signAddr) {
        this.signAddr = signAddr;
    }
}
