package com.welvitor.ui.work.complaint.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉/事件信息。id 为 complaintEventId；dealUserArray 为处理记录，最新的在前。
 */
public class ComplaintEntity
{
    private String id;
    private String trajectoryId;
    private String riverId;
    private String riverName;
    private String area;
    private String content;
    private String descStr;
    private String complaintDate;
    private String createTime;
    private double lat;
    private double lng;
    private String address;
    private String tel;
    private String userId;
    private String userName;
    private String status;
    private String complaintSource;
    private List<ImageEntity> complaintImageArray = new ArrayList<ImageEntity>();
    private List<ComplaintDealUserEntity> dealUserArray = new ArrayList<ComplaintDealUserEntity>();

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTrajectoryId()
    {
        return trajectoryId;
    }

    public void setTrajectoryId(String trajectoryId)
    {
        this.trajectoryId = trajectoryId;
    }

    public String getRiverId()
    {
        return riverId;
    }

    public void setRiverId(String riverId)
    {
        this.riverId = riverId;
    }

    public String getRiverName()
    {
        return riverName;
    }

    public void setRiverName(String riverName)
    {
        this.riverName = riverName;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getDescStr()
    {
        return descStr;
    }

    public void setDescStr(String descStr)
    {
        this.descStr = descStr;
    }

    public String getComplaintDate()
    {
        return complaintDate;
    }

    public void setComplaintDate(String complaintDate)
    {
        this.complaintDate = complaintDate;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public double getLat()
    {
        return lat;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public double getLng()
    {
        return lng;
    }

    public void setLng(double lng)
    {
        this.lng = lng;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getComplaintSource()
    {
        return complaintSource;
    }

    public void setComplaintSource(String complaintSource)
    {
        this.complaintSource = complaintSource;
    }

    public List<ImageEntity> getComplaintImageArray()
    {
        return complaintImageArray;
    }

    public void setComplaintImageArray(List<ImageEntity> complaintImageArray)
    {
        this.complaintImageArray = complaintImageArray;
    }

    public List<ComplaintDealUserEntity> getDealUserArray()
    {
        return dealUserArray;
    }

    public void setDealUserArray(List<ComplaintDealUserEntity> dealUserArray)
    {
        this.dealUserArray = dealUserArray;
    }
}
