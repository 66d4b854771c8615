/*
 * Data holder for one handling step of a complaint, read and written only through getters and
 * setters. QuestionDbAdapter fills only dealUserId when it rebuilds records from the local
 * database.
 */
package com.welvitor.ui.work.complaint.entity;

import java.util.ArrayList;
import java.util.List;

public class ComplaintDealUserEntity
{
    private String dealEventId;
    private String dealTel;
    private String dealStatus;
    private String result;
    private String dealDate;
    /**
     * The list starts out empty, so the getter returns a non-null list until a caller passes null
     * to the setter.
     */
    private List<ImageEntity> dealImageArray = new ArrayList<ImageEntity>();
    private String reviewOpinion;
    private String dealUserId;
    private String dealUserName;
    private String appointUserId;
    private String appointUserName;
    
    public String getDealEventId()
    {
        return dealEventId;
    }
    
    public void setDealEventId(String dealEventId)
    {
        this.dealEventId = dealEventId;
    }
    
    public String getDealTel()
    {
        return dealTel;
    }
    
    public void setDealTel(String dealTel)
    {
        this.dealTel = dealTel;
    }
    
    public String getDealStatus()
    {
        return dealStatus;
    }
    
    public void setDealStatus(String dealStatus)
    {
        this.dealStatus = dealStatus;
    }
    
    public String getResult()
    {
        return result;
    }
    
    public void setResult(String result)
    {
        this.result = result;
    }
    
    public String getDealDate()
    {
        return dealDate;
    }
    
    public void setDealDate(String dealDate)
    {
        this.dealDate = dealDate;
    }
    
    /**
     * Returns the list object held by the entity, so adding to it changes the entity directly.
     */
    public List<ImageEntity> getDealImageArray()
    {
        return dealImageArray;
    }
    
    /**
     * Stores the given reference as it is; later changes the caller makes to that list show up
     * here.
     */
    public void setDealImageArray(List<ImageEntity> dealImageArray)
    {
        this.dealImageArray = dealImageArray;
    }
    
    public String getReviewOpinion()
    {
        return reviewOpinion;
    }
    
    public void setReviewOpinion(String reviewOpinion)
    {
        this.reviewOpinion = reviewOpinion;
    }
    
    public String getDealUserId()
    {
        return dealUserId;
    }
    
    /**
     * This is the only field QuestionDbAdapter sets, taking it from the stored appointUserId
     * column.
     */
    public void setDealUserId(String dealUserId)
    {
        this.dealUserId = dealUserId;
    }
    
    public String getDealUserName()
    {
        return dealUserName;
    }
    
    public void setDealUserName(String dealUserName)
    {
        this.dealUserName = dealUserName;
    }
    
    public String getAppointUserId()
    {
        return appointUserId;
    }
    
    public void setAppointUserId(String appointUserId)
    {
        this.appointUserId = appointUserId;
    }
    
    public String getAppointUserName()
    {
        return appointUserName;
    }
    
    public void setAppointUserName(String appointUserName)
    {
        this.appointUserName = appointUserName;
    }
    
}
