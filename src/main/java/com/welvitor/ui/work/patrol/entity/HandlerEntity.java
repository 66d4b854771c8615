package com.welvitor.ui.work.patrol.entity;

/**
 * A person that can be picked on the people selection screen.
 */
public class HandlerEntity {
    private String userId;
    private String userName;
    private String orgName;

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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
