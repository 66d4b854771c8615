package com.welvitor.ui.work.report.patrol.entity;

import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One river chief daily patrol log with its photos.
 */
public class RiverDailyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String riverName;
    private String userId;
    private String userName;
    private String maintainUnit;
    private String managementUnit;
    private String pathStart;
    private String pathEnd;
    private String violationSituation;
    private String facilitiesSituation;
    private String otherSituation;
    private String dailyDate;
    private List<ImageEntity> imageArray;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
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

    public String getMaintainUnit() {
        return maintainUnit;
    }

    public void setMaintainUnit(String maintainUnit) {
        this.maintainUnit = maintainUnit;
    }

    public String getManagementUnit() {
        return managementUnit;
    }

    public void setManagementUnit(String managementUnit) {
        this.managementUnit = managementUnit;
    }

    public String getPathStart() {
        return pathStart;
    }

    public void setPathStart(String pathStart) {
        this.pathStart = pathStart;
    }

    public String getPathEnd() {
        return pathEnd;
    }

    public void setPathEnd(String pathEnd) {
        this.pathEnd = pathEnd;
    }

    public String getViolationSituation() {
        return violationSituation;
    }

    public void setViolationSituation(String violationSituation) {
        this.violationSituation = violationSituation;
    }

    public String getFacilitiesSituation() {
        return facilitiesSituation;
    }

    public void setFacilitiesSituation(String facilitiesSituation) {
        this.facilitiesSituation = facilitiesSituation;
    }

    public String getOtherSituation() {
        return otherSituation;
    }

    public void setOtherSituation(String otherSituation) {
        this.otherSituation = otherSituation;
    }

    public String getDailyDate() {
        return dailyDate;
    }

    public void setDailyDate(String dailyDate) {
        this.dailyDate = dailyDate;
    }

    public List<ImageEntity> getImageArray() {
        return imageArray;
    }

    public void setImageArray(List<ImageEntity> imageArray) {
        this.imageArray = imageArray;
    }
}
