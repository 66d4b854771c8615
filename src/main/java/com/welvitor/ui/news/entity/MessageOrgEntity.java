package com.welvitor.ui.news.entity;

import java.util.List;

/**
 * One org group of the recipient picker with its people; checked is the group's own box.
 */
public class MessageOrgEntity {
    private String orgId;
    private String orgName;
    private boolean checked;
    private List<MessagePeopleEntity> peopleArray;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<MessagePeopleEntity> getPeopleArray() {
        return peopleArray;
    }

    public void setPeopleArray(List<MessagePeopleEntity> peopleArray) {
        this.peopleArray = peopleArray;
    }
}
