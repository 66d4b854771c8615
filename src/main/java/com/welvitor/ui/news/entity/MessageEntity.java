package com.welvitor.ui.news.entity;

import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One inspector message, received or sent. Serializable because the list hands it to the detail
 * screen in a bundle.
 */
public class MessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String messageId;
    private String messageType;
    private String userId;
    private String sendUserId;
    private String sendUserName;
    private String content;
    private boolean read;
    private String date;
    private String address;
    private List<ImageEntity> imageArray;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<ImageEntity> getImageArray() {
        return imageArray;
    }

    public void setImageArray(List<ImageEntity> imageArray) {
        this.imageArray = imageArray;
    }
}
