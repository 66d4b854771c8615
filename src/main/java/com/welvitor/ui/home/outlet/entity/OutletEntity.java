package com.welvitor.ui.home.outlet.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One sewage outlet of a river, with the marker that shows it on the map.
 */
public class OutletEntity {

    private String outletId;  //排污口Id
    private String outletName;  //排污口名称
    private String outletCode;  //排污口编码
    private String riverId;  //河道Id
    private String riverName;  //所属流域
    private String area;  //行政区域
    private String category;  //类别，1：确认污染源，其他：疑似新增
    private String pollutionId;  //污染源Id
    private String pollutionFlow;  //排污量
    private String process;  //处理工艺
    private double tLat;  //纬度，-1表示没有坐标
    private double tLng;  //经度，-1表示没有坐标
    private LatLng latLng;  //坐标
    private Marker marker;  //地图上的标记

    public String getOutletId() {
        return outletId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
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

    public String getPollutionId() {
        return pollutionId;
    }

    public void setPollutionId(String pollutionId) {
        this.pollutionId = pollutionId;
    }

    public void setPollutionFlow(String pollutionFlow) {
        this.pollutionFlow = pollutionFlow;
    }

    public void setProcess(String process) {
        this.process = process;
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
