package com.welvitor.ui.work.card.entity;

/**
 * One person's check-in record of a day: check-in and check-out time and place, and the month's check-in count and rate.
 */
public class CardEntity {
    private String userId;
    private String userName;
    private String startTime;
    private String startAddress;
    private String endTime;
    private String endAddress;
    private int monSignCnt;
    private String monRate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public int getMonSignCnt() {
        return monSignCnt;
    }

    public void setMonSignCnt(int monSignCnt) {
        this.monSignCnt = monSignCnt;
    }

    public String getMonRate() {
        return monRate;
    }

    public void setMonRate(String monRate) {
        this.monRate = monRate;
    }
}
