package com.welvitor.ui.work.report.maintenance.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One maintenance work item ("清理垃圾", unit "吨") and the amount typed for it. Parcelable because
 * the list goes to the item screen and back in bundles.
 */
public class WorkSelectEntity implements Parcelable {
    private String name;
    private String unit;
    private String value;

    public WorkSelectEntity() {
    }

    protected WorkSelectEntity(Parcel in) {
        name = in.readString();
        unit = in.readString();
        value = in.readString();
    }

    public static final Creator<WorkSelectEntity> CREATOR = new Creator<WorkSelectEntity>() {
        @Override
        public WorkSelectEntity createFromParcel(Parcel in) {
            return new WorkSelectEntity(in);
        }

        @Override
        public WorkSelectEntity[] newArray(int size) {
            return new WorkSelectEntity[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeString(value);
    }
}
