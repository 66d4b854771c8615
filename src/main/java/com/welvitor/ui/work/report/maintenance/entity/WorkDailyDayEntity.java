/*
 * Holds one day's label and the report entries listed under it, as read by the day list adapter.
 */
package com.welvitor.ui.work.report.maintenance.entity;

import java.util.List;

public class WorkDailyDayEntity {
    private String day;

    /**
     * Handed straight to the inner list adapter, which calls size() on it, so it must be set
     * before the day is shown.
     */
    private List<WorkDailyEntity> workDailyArray;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<WorkDailyEntity> getWorkDailyArray() {
        return workDailyArray;
    }

    public void setWorkDailyArray(List<WorkDailyEntity> workDailyArray) {
        this.workDailyArray = workDailyArray;
    }
}
