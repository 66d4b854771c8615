package com.welvitor.ui.work.patrol.entity;

/**
 * One patrol record as the record list, the record detail and the patrol manage map show it. Length is metres and question the number of problems reported, both as the server sends them (text).
 */
public class PatrolRecordEntity {
    private String id;
    private String userId;
    private String userName;
    private String riverId;
    private String riverName;
    private String startTime;
    private String endTime;
    private String duration;
    private String length;
    private String question;
    private boolean finish;
    private String trajectoryStatus;
    private double lat;
    private double lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getRiverId() {
        return riverId;
    }

    public void setRiverId(String riverId) {
        this.riverId = riverId;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getTrajectoryStatus() {
        return trajectoryStatus;
    }

    public void setTrajectoryStatus(String trajectoryStatus) {
        this.trajectoryStatus = trajectoryStatus;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
