package com.welvitor.ui.home.quality.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * One water quality monitor of a river, with its map marker and the sensor codes it measures.
 */
public class MonitorEntity {

    private String monitorId;
    private String monitorName;
    private String riverId;
    private String riverName;
    private String area;//区域
    private double tLat;
    private double tLng;
    private LatLng latLng;
    private boolean hasAlarm;//是否告警
    private List<String> sensorArray;//监测因子
    private Marker marker;

    public String getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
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

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public List<String> getSensorArray() {
        return sensorArray;
    }

    public void setSensorArray(List<String> sensorArray) {
        this.sensorArray = sensorArray;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
