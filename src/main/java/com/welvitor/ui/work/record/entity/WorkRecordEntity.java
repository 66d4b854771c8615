package com.welvitor.ui.work.record.entity;

import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One work log with its photos, praises and comments; workContent is the text, then "||" and the
 * labels joined by "&&".
 */
public class WorkRecordEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String userName;
    private String workContent;
    private String createTime;
    private double lat;
    private double lng;
    private String address;
    private String headImagePath;
    private String riverName;
    private String dykSection;
    private String shore;
    private List<ImageEntity> imageArray;
    private boolean praise;
    private List<CommentEntity> praiseArray;
    private List<CommentEntity> commentArray;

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

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadImagePath() {
        return headImagePath;
    }

    public void setHeadImagePath(String headImagePath) {
        this.headImagePath = headImagePath;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getDykSection() {
        return dykSection;
    }

    public void setDykSection(String dykSection) {
        this.dykSection = dykSection;
    }

    public String getShore() {
        return shore;
    }

    public void setShore(String shore) {
        this.shore = shore;
    }

    public List<ImageEntity> getImageArray() {
        return imageArray;
    }

    public void setImageArray(List<ImageEntity> imageArray) {
        this.imageArray = imageArray;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public List<CommentEntity> getPraiseArray() {
        return praiseArray;
    }

    public void setPraiseArray(List<CommentEntity> praiseArray) {
        this.praiseArray = praiseArray;
    }

    public List<CommentEntity> getCommentArray() {
        return commentArray;
    }

    public void setCommentArray(List<CommentEntity> commentArray) {
        this.commentArray = commentArray;
    }
}
