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
 * Shows a day ("yyyyMMdd", type "D", the default) or a month ("yyyyMM", type "M") as
 * "yyyy-MM-dd" or "yyyy-MM". A tap opens a dialog with year, month (and day) wheels kept between
 * the lowest and highest date; confirming shows the picked date and hands it to the
 * {@link OnSelectListener} in the same "yyyyMMdd" or "yyyyMM" form.
 * Call the setters, then {@link #create(String)}.
 */
public class DateUI extends TextView implements View.OnClickListener {

    public interface OnSelectListener {
        /** @param date the picked date, "yyyyMMdd" or "yyyyMM" by the type */
        void OnSelected(String date);
    }

    private String dateType = "D";
    private String minDate;
    private String maxDate;
    private String value;
    private OnSelectListener mOnSelectListener;

    public DateUI(Context context) {
        super(context);
    }

    /** "D" for a day (the default), "M" for a month. */
    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    /** Lowest date that can be picked, in the type's form. */
    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    /** Highest date that can be picked, in the type's form. */
    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /** Shows the first date and makes the view open the picker when tapped. */
    public void create(String date) {
        setTrueValue(date, false);
        setOnClickListener(this);
    }

    /**
     * Shows a date, e.g. after a step to the previous day or to undo a rejected pick, and when
     * notify is true reports it to the listener as if it had been picked.
     */
    public void setTrueValue(String date, boolean notify) {
        value = date;
        setText(formatForShow(date));
        if (notify && mOnSelectListener != null) {
            mOnSelectListener.OnSelected(date);
        }
    }

    @Override
    public void onClick(View v) {
        Calendar current = parse(value);
        if (current == null) {
            current = Calendar.getInstance();
        }
        final DateWheels wheels = new DateWheels(getContext(), isMonth() ? 2 : 3,
                parse(minDate), parse(maxDate), current);
        new AlertDialog.Builder(getContext())
                .setTitle(isMonth() ? "选择月份" : "选择日期")
                .setView(wheels.getView())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTrueValue(format(wheels.getValue(), pattern()), true);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private boolean isMonth() {
        return "M".equals(dateType);
    }

    private String pattern() {
        return isMonth() ? "yyyyMM" : "yyyyMMdd";
    }

    /** "20180315" as "2018-03-15", "201803" as "2018-03"; text of another form is shown as is. */
    private String formatForShow(String date) {
        Calendar c = parse(date);
        return c == null ? (date == null ? "" : date) : format(c, isMonth() ? "yyyy-MM" : "yyyy-MM-dd");
    }

    private Calendar parse(String date) {
        if (date == null || date.length() != pattern().length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern(), Locale.CHINA);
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
