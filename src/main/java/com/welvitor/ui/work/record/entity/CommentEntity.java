package com.welvitor.ui.work.record.entity;

import java.io.Serializable;

/**
 * A praise (commentType 1) or a comment (2) on a work log.
 */
public class CommentEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String userName;
    private String commentType;
    private String comments;
    private String createTime;
    private String userWorkLogId;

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

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserWorkLogId() {
        return userWorkLogId;
    }

    public void setUserWorkLogId(String userWorkLogId) {
        this.userWorkLogId = userWorkLogId;
    }
}
