/*
 * Holds one river's descriptive fields, all as strings, and carries them between screens as a
 * Parcelable. writeToParcel and the private Parcel constructor move all 23 fields in one fixed
 * order, and CREATOR uses that constructor to rebuild an entity from a Parcel. The no-argument
 * constructor plus setters is how the list screen builds entities from JSON. That screen fills
 * only some fields, so the rest stay null.
 */
package com.welvitor.ui.home.river.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 河道实体类
 */

public class RiverEntity implements Parcelable {

    /** 序列化类 Parcelable */
    public static final Creator<RiverEntity> CREATOR = new Creator<RiverEntity>() {
        // Android finds this public static field by the name CREATOR. It delegates to the private
        // constructor, so all reading stays in one place.
        public RiverEntity createFromParcel(Parcel in) {
            return new RiverEntity(in);
        }
        public RiverEntity[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new RiverEntity[size];
        }
    };

    /** 河道Id */
    private String riverId;
    /** 河道名称 */
    private String riverName;
    /** 级别 */
    private String level;
    /** 河道长 */
    private String riverChief;
    /** 警长 */
    private String sheriff;
    /** 长度 */
    private String length;
    /** 起始端 */
    private String startEndPoint;
    /** 分值 */
    private String score;
    /** 水质级别 */
    private String waterQualityLevel;
    /** 监测数量 */
    private String monitorNum;
    /** 污染信息数量 */
    private String pollutionNum;
    /** 排污口 */
    private String outletNum;
    /** 投诉 */
    private String complaint;
    /** 异常情况 */
    private String exception;
    /** 监督电话 */
    private String superviseTel;
    /** 投诉电话 */
    private String complaintsTel;
    /** 地区名称 */
    private String areaName;
    /** 等级 */
    private String grade;
    /** 单位名称 */
    private String orgName;
    /** 经纬度 */
    private String lngLatStr;
    /** 更新时间 */
    private String updateTime;
    /** 水温 */
    private String waterTemperature;
    /** 温度 */
    private String temperature;

    /**
     * Leaves every field null until a caller fills it through the setters.
     */
    public RiverEntity() {
    }

    public String getRiverId() {
        // The list screen opens the detail screen only when this value is non-empty.
        return riverId;
    }

    public void setRiverId(String riverId) {
        // The list screen fills this from the JSON key "subRiverId", not "riverId".
        this.riverId = riverId;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRiverChief() {
        return riverChief;
    }

    public void setRiverChief(String riverChief) {
        this.riverChief = riverChief;
    }

    public String getSheriff() {
        return sheriff;
    }

    public void setSheriff(String sheriff) {
        this.sheriff = sheriff;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        // Length, score and counts are kept as strings, so they are shown exactly as received and
        // never parsed.
        this.length = length;
    }

    public String getWaterQualityLevel() {
        return waterQualityLevel;
    }

    public void setWaterQualityLevel(String waterQualityLevel) {
        this.waterQualityLevel = waterQualityLevel;
    }

    public String getMonitorNum() {
        return monitorNum;
    }

    public void setMonitorNum(String monitorNum) {
        this.monitorNum = monitorNum;
    }

    public String getPollutionNum() {
        return pollutionNum;
    }

    public void setPollutionNum(String pollutionNum) {
        this.pollutionNum = pollutionNum;
    }

    public String getOutletNum() {
        return outletNum;
    }

    public void setOutletNum(String outletNum) {
        this.outletNum = outletNum;
    }

    public String getSuperviseTel() {
        return superviseTel;
    }

    public void setSuperviseTel(String superviseTel) {
        this.superviseTel = superviseTel;
    }

    public String getComplaintsTel() {
        return complaintsTel;
    }

    public void setComplaintsTel(String complaintsTel) {
        this.complaintsTel = complaintsTel;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLngLatStr() {
        return lngLatStr;
    }

    public void setLngLatStr(String lngLatStr) {
        // The list screen stores the raw "tLngLatStr" text here, with no split into longitude and
        // latitude.
        this.lngLatStr = lngLatStr;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getComplaint() {
        return complaint;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public String getStartEndPoint() {
        return startEndPoint;
    }

    public void setStartEndPoint(String startEndPoint) {
        this.startEndPoint = startEndPoint;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        // grade and level are separate fields. The list screen fills only grade, which is also the
        // one its rows display.
        this.grade = grade;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWaterTemperature() {
        return waterTemperature;
    }

    public void setWaterTemperature(String waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each writeString pairs by position with one readString in the private constructor.
        // Moving one line here alone would shift every later value. For example, writing level
        // after riverChief would make the reader put the chief's name into level.
        parcel.writeString(riverId);
        parcel.writeString(riverName);
        parcel.writeString(level);
        parcel.writeString(riverChief);
        parcel.writeString(sheriff);
        parcel.writeString(length);
        parcel.writeString(startEndPoint);
        parcel.writeString(score);
        parcel.writeString(waterQualityLevel);
        parcel.writeString(monitorNum);
        parcel.writeString(pollutionNum);
        parcel.writeString(outletNum);
        parcel.writeString(complaint);
        parcel.writeString(exception);
        parcel.writeString(superviseTel);
        parcel.writeString(complaintsTel);
        parcel.writeString(areaName);
        parcel.writeString(grade);
        parcel.writeString(orgName);
        parcel.writeString(lngLatStr);
        parcel.writeString(updateTime);
        parcel.writeString(waterTemperature);
        parcel.writeString(temperature);
    }


    /**
     * 序列化
     *
     * @param parcel
     *            序列化
     */
    private RiverEntity(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes. A new field needs its write and read
        // added at matching positions. A null written by writeString comes back as null here.
        riverId = parcel.readString();
        riverName = parcel.readString();
        level = parcel.readString();
        riverChief = parcel.readString();
        sheriff = parcel.readString();
        length = parcel.readString();
        startEndPoint = parcel.readString();
        score = parcel.readString();
        waterQualityLevel = parcel.readString();
        monitorNum = parcel.readString();
        pollutionNum = parcel.readString();
        outletNum = parcel.readString();
        complaint = parcel.readString();
        exception = parcel.readString();
        superviseTel = parcel.readString();
        complaintsTel = parcel.readString();
        areaName = parcel.readString();
        grade = parcel.readString();
        orgName = parcel.readString();
        lngLatStr = parcel.readString();
        updateTime = parcel.readString();
        waterTemperature = parcel.readString();
        temperature = parcel.readString();
    }

}
