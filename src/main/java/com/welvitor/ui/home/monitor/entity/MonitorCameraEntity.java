package com.welvitor.ui.home.monitor.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One video camera of a river, with its map marker.
 */
public class MonitorCameraEntity {

    private String id;
    private String videoNo;
    private String videoName;
    private String riverId;
    private String riverName;
    private String company;
    private String direction;
    private String pixel;
    private String flag;
    private String createTime;
    private double tLat;
    private double tLng;
    private LatLng latLng;
    private Marker marker;

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoNo() {
        return videoNo;
    }

    public void setVideoNo(String videoNo) {
        this.videoNo = videoNo;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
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

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void settLat(double tLat) {
        this.tLat = tLat;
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
