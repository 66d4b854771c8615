/*
 * Keeps the signed-in user's profile, region, river, organization, token and permission data,
 * optionally mirrored in a preference file. When built with isSaveFile true, most string setters
 * write both the field and the file, and their getters fall back to the file whenever the field is
 * null or empty, so values survive a new instance. Phone, head image URL, target remote service,
 * auth data and the three permission arrays live only in memory. The two frequency getters
 * substitute 300 when nothing nonzero is set or stored.
 */
package com.welvitor.fusion;

import android.content.Context;
import android.text.TextUtils;

import com.welvitor.level1.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 类GlobalField
 * 简单说明: 全局常量，可使用SharedPreferences 保存数据
 */
public class GlobalField {

    /**
     * Created only when isSaveFile is true and null otherwise; every access below checks
     * isSaveFile first, so no method reaches it in memory-only mode.
     */
    private SharedPreferencesUtil shareUtil;
    /**
     * Fixed at construction; for every persisted property it decides whether setters write through
     * to the preference file and getters fall back to it.
     */
    private boolean isSaveFile = false; // 是否保存在文件系统[本地])

    // 原始数据字段
    private JSONObject authData; //用户认证信息
    /**
     * The three permission arrays are never persisted, so a new instance has them empty until they
     * are set again; their getters turn null into an empty array.
     */
    private String[] modulePermission; //模块权限
    private String[] processPermission; //页面权限
    private String[] rolePermission; //按钮权限

    //头像地址
    private String headImageUrl;//头像地址
    private String userId;
    private String userName;
    private String phone;
    private String area;
    private String staffId;
    private String userCode;
    private String userType;
    private String regTime;
    private String eamil;
    private String weix;
    private String qq;
    private String riverChief;//河长等级
    private String provName;
    private String cityName;
    private String countyName;
    private String provCode;
    private String cityCode;
    private String countyCode;
    private String areaName;
    private String areaCode;
    private String isCertification; // 实名标识
    private String jobDesc; // 岗位描述
    private String identityCard; // 身份证号码
    private String portalUserId; // 融合页面的用户ID


    private String riverId;
    private String riverName;
    private String adminRiverId; // 管辖河道ID，逗号分隔
    /**
     * -1 is the starting value and is held in memory only, so each new instance starts from -1
     * again.
     */
    private int targetRemoteService = -1;
    private String orgId;
    private String orgName;
    private String token;
    //Android需要字段
    private int trajectoryFrequency = 0;//轨迹计算频率
    private int locationFrequency = 0; //定位频率，300（5分钟）

    /**
     * The preference file name is fixed, so every instance created with isSaveFile true shares the
     * same stored values and a later instance sees what an earlier one saved.
     */
    public GlobalField(Context context, boolean isSaveFile) {
        this.isSaveFile = isSaveFile;
        // The storage helper is built only here; with isSaveFile false every property is
        // memory-only and starts as null, 0 or -1.
        if (isSaveFile) {
            shareUtil = new SharedPreferencesUtil(context, "com.welvitor.govmrkt.riverchief.2b.preferences.config");
        }
    }

    /**
     * Storage is consulted only when the field is empty. Example: a new instance with isSaveFile
     * true and "u1" stored returns "u1" and caches it; if nothing is stored the default "" comes
     * back, and because that is still empty, storage is read again on the next call. The other
     * persisted string getters follow this pattern with the key equal to the field name.
     */
    public String getUserId() {
        // TextUtils.isEmpty treats null and "" alike, so both a never-set field and one explicitly
        // set to "" trigger the storage read.
        if (TextUtils.isEmpty(userId) && isSaveFile) {
            userId = shareUtil.getString("userId", "");
        }
        return userId;
    }

    /**
     * Updates memory first, then storage under the same key the getter reads; the two keys must
     * stay identical or the stored value is never found.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (isSaveFile) {
            shareUtil.putString("userId", userId);
        }
    }

    public String getUserName() {
        if (TextUtils.isEmpty(userName) && isSaveFile) {
            userName = shareUtil.getString("userName", "");
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (isSaveFile) {
            shareUtil.putString("userName", userName);
        }
    }

    public String getRiverId() {
        if (TextUtils.isEmpty(riverId) && isSaveFile) {
            riverId = shareUtil.getString("riverId", "");
        }
        return riverId;
    }

    public void setRiverId(String riverId) {
        this.riverId = riverId;
        if (isSaveFile) {
            shareUtil.putString("riverId", riverId);
        }
    }

    /**
     * The ids of the rivers this user administers, comma-separated (e.g. "R001,R002"), as kept in
     * the preference file under "adminRiverId".
     */
    public String getAdminRiverId() {
        if (TextUtils.isEmpty(adminRiverId) && isSaveFile) {
            adminRiverId = shareUtil.getString("adminRiverId", "");
        }
        return adminRiverId;
    }

    public String getRiverName() {
        if (TextUtils.isEmpty(riverName) && isSaveFile) {
            riverName = shareUtil.getString("riverName", "");
        }
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
        if (isSaveFile) {
            shareUtil.putString("riverName", riverName);
        }
    }

    /**
     * Memory-only: never written to or read from the preference file, so it is null on a new
     * instance until set.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        if (TextUtils.isEmpty(area) && isSaveFile) {
            area = shareUtil.getString("area", "");
        }
        return area;
    }

    public void setArea(String area) {
        this.area = area;
        if (isSaveFile) {
            shareUtil.putString("area", area);
        }
    }

    public String getUserCode() {
        if (TextUtils.isEmpty(userCode) && isSaveFile) {
            userCode = shareUtil.getString("userCode", "");
        }
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
        if (isSaveFile) {
            shareUtil.putString("userCode", userCode);
        }
    }

    public String getUserType() {
        if (TextUtils.isEmpty(userType) && isSaveFile) {
            userType = shareUtil.getString("userType", "");
        }
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
        if (isSaveFile) {
            shareUtil.putString("userType", userType);
        }
    }

    public String getRegTime() {
        if (TextUtils.isEmpty(regTime) && isSaveFile) {
            regTime = shareUtil.getString("regTime", "");
        }
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
        if (isSaveFile) {
            shareUtil.putString("regTime", regTime);
        }
    }

    /**
     * The stored key is "eamil", matching the field; changing it would leave values saved under
     * the old key unread.
     */
    public String getEamil() {
        if (TextUtils.isEmpty(eamil) && isSaveFile) {
            eamil = shareUtil.getString("eamil", "");
        }
        return eamil;
    }

    public void setEamil(String eamil) {
        this.eamil = eamil;
        if (isSaveFile) {
            shareUtil.putString("eamil", eamil);
        }
    }

    public String getWeix() {
        if (TextUtils.isEmpty(weix) && isSaveFile) {
            weix = shareUtil.getString("weix", "");
        }
        return weix;
    }

    public void setWeix(String weix) {
        this.weix = weix;
        if (isSaveFile) {
            shareUtil.putString("weix", weix);
        }
    }

    public String getQq() {
        if (TextUtils.isEmpty(qq) && isSaveFile) {
            qq = shareUtil.getString("qq", "");
        }
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
        if (isSaveFile) {
            shareUtil.putString("qq", qq);
        }
    }

    public String getRiverChief() {
        if (TextUtils.isEmpty(riverChief) && isSaveFile) {
            riverChief = shareUtil.getString("riverChief", "");
        }
        return riverChief;
    }

    public void setRiverChief(String riverChief) {
        this.riverChief = riverChief;
        if (isSaveFile) {
            shareUtil.putString("riverChief", riverChief);
        }
    }

    public String getProvName() {
        if (TextUtils.isEmpty(provName) && isSaveFile) {
            provName = shareUtil.getString("provName", "");
        }
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
        if (isSaveFile) {
            shareUtil.putString("provName", provName);
        }
    }

    public String getCityName() {
        if (TextUtils.isEmpty(cityName) && isSaveFile) {
            cityName = shareUtil.getString("cityName", "");
        }
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
        if (isSaveFile) {
            shareUtil.putString("cityName", cityName);
        }
    }

    public String getCountyName() {
        if (TextUtils.isEmpty(countyName) && isSaveFile) {
            countyName = shareUtil.getString("countyName", "");
        }
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
        if (isSaveFile) {
            shareUtil.putString("countyName", countyName);
        }
    }

    public String getProvCode() {
        if (TextUtils.isEmpty(provCode) && isSaveFile) {
            provCode = shareUtil.getString("provCode", "");
        }
        return provCode;
    }

    public void setProvCode(String provCode) {
        this.provCode = provCode;
        if (isSaveFile) {
            shareUtil.putString("provCode", provCode);
        }
    }

    public String getCityCode() {
        if (TextUtils.isEmpty(cityCode) && isSaveFile) {
            cityCode = shareUtil.getString("cityCode", "");
        }
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
        if (isSaveFile) {
            shareUtil.putString("cityCode", cityCode);
        }
    }

    public String getCountyCode() {
        if (TextUtils.isEmpty(countyCode) && isSaveFile) {
            countyCode = shareUtil.getString("countyCode", "");
        }
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
        if (isSaveFile) {
            shareUtil.putString("countyCode", countyCode);
        }
    }

    public String getAreaName() {
        if (TextUtils.isEmpty(areaName) && isSaveFile) {
            areaName = shareUtil.getString("areaName", "");
        }
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
        if (isSaveFile) {
            shareUtil.putString("areaName", areaName);
        }
    }

    public String getAreaCode() {
        if (TextUtils.isEmpty(areaCode) && isSaveFile) {
            areaCode = shareUtil.getString("areaCode", "");
        }
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        if (isSaveFile) {
            shareUtil.putString("areaCode", areaCode);
        }
    }

    //目标远程服务
    public int getTargetRemoteService() {
        // Not persisted; returns -1 until a setter call on this same instance.
        return targetRemoteService;
    }

    public void setTargetRemoteService(int targetRemoteService) {
        this.targetRemoteService = targetRemoteService;
    }

    /**
     * Memory-only like phone: null on a fresh instance until set.
     */
    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getIsCertification() {
        if (TextUtils.isEmpty(isCertification) && isSaveFile) {
            isCertification = shareUtil.getString("isCertification", "");
        }
        return isCertification;
    }

    public void setIsCertification(String isCertification) {
        this.isCertification = isCertification;
        if (isSaveFile) {
            shareUtil.putString("isCertification", isCertification);
        }
    }

    public String getJobDesc() {
        if (TextUtils.isEmpty(jobDesc) && isSaveFile) {
            jobDesc = shareUtil.getString("jobDesc", "");
        }
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
        if (isSaveFile) {
            shareUtil.putString("jobDesc", jobDesc);
        }
    }

    public String getIdentityCard() {
        if (TextUtils.isEmpty(identityCard) && isSaveFile) {
            identityCard = shareUtil.getString("identityCard", "");
        }
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
        if (isSaveFile) {
            shareUtil.putString("identityCard", identityCard);
        }
    }

    public String getPortalUserId() {
        if (TextUtils.isEmpty(portalUserId) && isSaveFile) {
            portalUserId = shareUtil.getString("portalUserId", "");
        }
        return portalUserId;
    }

    public void setPortalUserId(String portalUserId) {
        this.portalUserId = portalUserId;
        if (isSaveFile) {
            shareUtil.putString("portalUserId", portalUserId);
        }
    }

    /**
     * 模块权限
     */
    public String[] getModulePermission() {
        // Replaces null with a zero-length array and keeps it, so callers can iterate without a
        // null check; the field array itself is returned, so a caller changing its elements
        // changes what later calls see.
        if (modulePermission == null) {
            modulePermission = new String[0];
        }
        return modulePermission;
    }

    public void setModulePermission(String[] modulePermission) {
        // Accepts null; the getter then yields an empty array again.
        this.modulePermission = modulePermission;
    }

    /**
     * 页面权限
     */
    public String[] getProcessPermission() {
        // Same null-to-empty rule as the module permissions; nothing here is read from storage.
        if (processPermission == null) {
            processPermission = new String[0];
        }
        return processPermission;
    }

    public void setProcessPermission(String[] processPermission) {
        this.processPermission = processPermission;
    }

    public String getStaffId() {
        if (TextUtils.isEmpty(staffId) && isSaveFile) {
            staffId = shareUtil.getString("staffId", "");
        }
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
        if (isSaveFile) {
            shareUtil.putString("staffId", staffId);
        }
    }

    public String getOrgId() {
        if (TextUtils.isEmpty(orgId) && isSaveFile) {
            orgId = shareUtil.getString("orgId", "");
        }
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
        if (isSaveFile) {
            shareUtil.putString("orgId", orgId);
        }
    }

    public String getOrgName() {
        if (TextUtils.isEmpty(orgName) && isSaveFile) {
            orgName = shareUtil.getString("orgName", "");
        }
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
        if (isSaveFile) {
            shareUtil.putString("orgName", orgName);
        }
    }

    /**
     * 按钮权限
     */
    public String[] getRolePermission() {
        // Same null-to-empty rule; a new instance always starts with zero entries here.
        if (rolePermission == null) {
            rolePermission = new String[0];
        }
        return rolePermission;
    }

    public void setRolePermission(String[] rolePermission) {
        this.rolePermission = rolePermission;
    }

    /**
     * android需要字段
     */
    public int getTrajectoryFrequency() {
        // 0 means unset. Storage is read only while the field is 0. Because the field starts at
        // 0, a fresh instance reads storage on its first call. If storage also holds 0 or
        // nothing, 300 is used.
        if (trajectoryFrequency == 0 && isSaveFile) {
            trajectoryFrequency = shareUtil.getInt("trajectoryFrequency", 0);
        }
        if (trajectoryFrequency == 0) {
            trajectoryFrequency = 300;
        }
        return trajectoryFrequency;
    }

    public void setTrajectoryFrequency(int trajectoryFrequency) {
        // Writing 0 stores 0, which the getter treats as unset and turns into 300; a negative
        // value is stored and returned unchanged.
        this.trajectoryFrequency = trajectoryFrequency;
        if (isSaveFile) {
            shareUtil.putInt("trajectoryFrequency", trajectoryFrequency);
        }
    }

    public int getLocationFrequency() {
        // Same scheme as getTrajectoryFrequency. Example: stored 60 gives 60; nothing stored gives
        // 300, and since the field then holds 300, storage is not read again on this instance.
        if (locationFrequency == 0 && isSaveFile) {
            locationFrequency = shareUtil.getInt("locationFrequency", 0);
        }
        if (locationFrequency == 0) {
            locationFrequency = 300;
        }
        return locationFrequency;
    }

    public void setLocationFrequency(int locationFrequency) {
        // Persisted as an int under "locationFrequency", with the same 0 and negative-value rules
        // as setTrajectoryFrequency.
        this.locationFrequency = locationFrequency;
        if (isSaveFile) {
            shareUtil.putInt("locationFrequency", locationFrequency);
        }
    }

    /**
     * Same read-through caching; a token set on one instance is visible to a later instance only
     * when both were created with isSaveFile true.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token) && isSaveFile) {
            token = shareUtil.getString("token", "");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        if (isSaveFile) {
            shareUtil.putString("token", token);
        }
    }

    /**
     * Kept only in memory and returned as the same object that was set; null until setAuthData is
     * called on this instance.
     */
    public JSONObject getAuthData() {
        return authData;
    }

    public void setAuthData(JSONObject authData) {
        this.authData = authData;
    }
}
