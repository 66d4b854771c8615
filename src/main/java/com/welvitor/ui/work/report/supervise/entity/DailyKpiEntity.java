package com.welvitor.ui.work.report.supervise.entity;

/**
 * One water quality indicator of the papers: its sensor id, name, unit and the count of stations
 * over the standard.
 */
public class DailyKpiEntity {
    private String kpiId;
    private String kpiName;
    private String unit;
    private int overCount;

    public String getKpiId() {
        return kpiId;
    }

    public void setKpiId(String kpiId) {
        this.kpiId = kpiId;
    }

    public String getKpiName() {
        return kpiName;
    }

    public void setKpiName(String kpiName) {
        this.kpiName = kpiName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getOverCount() {
        return overCount;
    }

    public void setOverCount(int overCount) {
        this.overCount = overCount;
    }
}
