package com.welvitor.ui.work.patrol.entity;

/**
 * An organisation that can be picked on the organisation selection screen.
 */
public class OrgEntity {
    private String orgId;
    private String orgName;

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
}
