package com.welvitor.ui.home.station.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One sluice or pump station of a river, with the marker that shows it on the map.
 */
public class StationEntity {

    private String sluiceId;  //闸泵站Id
    private String sluiceName;  //闸泵站名称
    private String sluiceCode;  //闸泵站编码
    private String riverId;  //河道Id
    private String riverName;  //所属流域
    private String area;  //行政区域
    private String sluiceType;  //类型
    private String gtornb;  //闸孔数
    private String hoistNum;  //启闭机台数
    private String designFlow;  //设计流量
    private String construcDate;  //建设日期
    private String designWaterLevel;  //设计水位
    private double tLat;  //纬度，-1表示没有坐标
    private double tLng;  //经度，-1表示没有坐标
    private LatLng latLng;  //坐标
    private Marker marker;  //地图上的标记

    public String getSluiceId() {
        return sluiceId;
    }

    public void setSluiceId(String sluiceId) {
        this.sluiceId = sluiceId;
    }

    public String getSluiceName() {
        return sluiceName;
    }

    public void setSluiceName(String sluiceName) {
        this.sluiceName = sluiceName;
    }

    public void setSluiceCode(String sluiceCode) {
        this.sluiceCode = sluiceCode;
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

    public String getSluiceType() {
        return sluiceType;
    }

    public void setSluiceType(String sluiceType) {
        this.sluiceType = sluiceType;
    }

    public void setGtornb(String gtornb) {
        this.gtornb = gtornb;
    }

    public void setHoistNum(String hoistNum) {
        this.hoistNum = hoistNum;
    }

    public void setDesignFlow(String designFlow) {
        this.designFlow = designFlow;
    }

    public void setConstrucDate(String construcDate) {
        this.construcDate = construcDate;
    }

    public void setDesignWaterLevel(String designWaterLevel) {
        this.designWaterLevel = designWaterLevel;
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
