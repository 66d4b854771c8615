package com.welvitor.ui.home.section.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One monitoring section of a river, with the marker that shows it on the map.
 */
public class SectionEntity {

    private String sectionId;  //断面Id
    private String sectionName;  //断面名称
    private String riverId;  //河道Id
    private String riverName;  //所属流域
    private String area;  //行政区域
    private String category;  //类别
    private String addr;  //地址
    private String sectionNum;  //断面编号
    private String channel;  //所在河段
    private String construcDate;  //建设日期
    private String sectionOrg;  //管理单位
    private double tLat;  //纬度，-1表示没有坐标
    private double tLng;  //经度，-1表示没有坐标
    private LatLng latLng;  //坐标
    private Marker marker;  //地图上的标记

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getRiverId() {
        return riverId;
    }

    public void setRiverId(String riverId) {
        this.riverId = riverId;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setSectionNum(String sectionNum) {
        this.sectionNum = sectionNum;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConstrucDate(String construcDate) {
        this.construcDate = construcDate;
    }

    public void setSectionOrg(String sectionOrg) {
        this.sectionOrg = sectionOrg;
    }

    public double gettLat() {
        return tLat;
    }

    public void settLat(double tLat) {
        this.tLat = tLat;
    }

    public double gettLng() {
        return tLng;
    }

    public void settLng(double tLng) {
        this.tLng = tLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
