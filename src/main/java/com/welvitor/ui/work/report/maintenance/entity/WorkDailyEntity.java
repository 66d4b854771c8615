package com.welvitor.ui.work.report.maintenance.entity;

import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One maintenance daily report with its photos; maintainContent is the items "name:valueunit"
 * joined by "&&", then "||" and free text.
 */
public class WorkDailyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String riverName;
    private String maintainUnit;
    private String managementUnit;
    private String maintainAddress;
    private String inputPersonnel;
    private String maintainContent;
    private String inputEquipment;
    private String completeWork;
    private String suggestion;
    private String other;
    private String afterConservation;
    private String userId;
    private String userName;
    private String orgId;
    private String orgName;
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

    public String getMaintainAddress() {
        return maintainAddress;
    }

    public void setMaintainAddress(String maintainAddress) {
        this.maintainAddress = maintainAddress;
    }

    public String getInputPersonnel() {
        return inputPersonnel;
    }

    public void setInputPersonnel(String inputPersonnel) {
        this.inputPersonnel = inputPersonnel;
    }

    public String getMaintainContent() {
        return maintainContent;
    }

    public void setMaintainContent(String maintainContent) {
        this.maintainContent = maintainContent;
    }

    public String getInputEquipment() {
        return inputEquipment;
    }

    public void setInputEquipment(String inputEquipment) {
        this.inputEquipment = inputEquipment;
    }

    public String getCompleteWork() {
        return completeWork;
    }

    public void setCompleteWork(String completeWork) {
        this.completeWork = completeWork;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getAfterConservation() {
        return afterConservation;
    }

    public void setAfterConservation(String afterConservation) {
        this.afterConservation = afterConservation;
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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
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
