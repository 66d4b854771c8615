package com.welvitor.ui.work.patrol.entity;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored chunk of a patrol track (a row of DbAdapter's record table). A chunk recorded on the
 * patrol screen collects its points with addPoint; its line is those points as "lng,lat;" pairs,
 * the form the server stores and Util.parseLocations reads back. Chunk lines of one record joined
 * without a separator give the whole track.
 */
public class RecordEntity {
    private long id;
    private String recordId;
    private String userId;
    private String riverId;
    private int recordSequence;
    private String startDate;
    private String endDate;
    private String line;
    private boolean isEnd;
    private boolean isUpload;
    private double distance;
    private String duration;
    private List<LatLng> linePoints = new ArrayList<LatLng>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRiverId() {
        return riverId;
    }

    public void setRiverId(String riverId) {
        this.riverId = riverId;
    }

    public int getRecordSequence() {
        return recordSequence;
    }

    public void setRecordSequence(int recordSequence) {
        this.recordSequence = recordSequence;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The stored line when one was set (a row read back from the database), otherwise the points
     * added so far as "lng,lat;" pairs; "" when there are none.
     */
    public String getLine() {
        if (line != null) {
            return line;
        }
        StringBuilder builder = new StringBuilder();
        for (LatLng point : linePoints) {
            builder.append(point.longitude).append(',').append(point.latitude).append(';');
        }
        return builder.toString();
    }

    public void setLine(String line) {
        this.line = line;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<LatLng> getLinePoints() {
        return linePoints;
    }

    public void addPoint(LatLng point) {
        linePoints.add(point);
    }
}
