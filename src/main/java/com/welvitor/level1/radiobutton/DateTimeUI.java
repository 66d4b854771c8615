package com.welvitor.level1.radiobutton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a minute ("yyyyMMddHHmm") as "yyyy-MM-dd HH:mm". A tap opens a dialog with year, month,
 * day, hour and minute wheels kept between the lowest and highest time; confirming shows the
 * picked time and hands it to the {@link OnSelectListener} as "yyyyMMddHHmm".
 * Call the setters, then {@link #create(String)}.
 */
public class DateTimeUI extends TextView implements View.OnClickListener {

    private static final String PATTERN = "yyyyMMddHHmm";

    public interface OnSelectListener {
        /** @param date the picked time, "yyyyMMddHHmm" */
        void OnSelected(String date);
    }

    private String minDate;
    private String maxDate;
    private String value;
    private OnSelectListener mOnSelectListener;

    public DateTimeUI(Context context) {
        super(context);
    }

    /** Lowest time that can be picked, "yyyyMMddHHmm". */
    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    /** Highest time that can be picked, "yyyyMMddHHmm". */
    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /** Shows the first time and makes the view open the picker when tapped. */
    public void create(String date) {
        value = date;
        Calendar c = parse(date);
        setText(c == null ? (date == null ? "" : date) : format(c, "yyyy-MM-dd HH:mm"));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Calendar current = parse(value);
        if (current == null) {
            current = Calendar.getInstance();
        }
        final DateWheels wheels = new DateWheels(getContext(), 5, parse(minDate), parse(maxDate),
                current);
        new AlertDialog.Builder(getContext())
                .setTitle("选择时间")
                .setView(wheels.getView())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String picked = format(wheels.getValue(), PATTERN);
                        create(picked);
                        if (mOnSelectListener != null) {
                            mOnSelectListener.OnSelected(picked);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static Calendar parse(String date) {
        if (date == null || date.length() != PATTERN.length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }
}
