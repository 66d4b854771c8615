package com.welvitor.ui.home.pollution.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One pollution source of a river, with the marker that shows it on the map.
 */
public class PollutionEntity {

    private String pollutionId;  //污染源Id
    private String pollutionName;  //污染源名称
    private String riverId;  //河道Id
    private String riverName;  //所属流域
    private String area;  //行政区域
    private String category;  //类别，1：确认污染源，其他：疑似
    private String createTime;  //创建时间
    private String desc;  //说明
    private double tLat;  //纬度，-1表示没有坐标
    private double tLng;  //经度，-1表示没有坐标
    private LatLng latLng;  //坐标
    private Marker marker;  //地图上的标记

    public String getPollutionId() {
        return pollutionId;
    }

    public void setPollutionId(String pollutionId) {
        this.pollutionId = pollutionId;
    }

    public String getPollutionName() {
        return pollutionName;
    }

    public void setPollutionName(String pollutionName) {
        this.pollutionName = pollutionName;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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
