package com.welvitor.level1.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;
import com.welvitor.level1.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: a title with arrows to the previous and next month, the week days, and six
 * weeks of days. Tapping a day of the month shown (inside the lowest and highest date, when set)
 * selects it and reports it to {@link OnCalendarDateClickListener#onClick}; tapping any other
 * day reports it to {@link OnCalendarDateClickListener#onUselessClick}. Turning the month reports
 * the new year and month (from 1) to the {@link OnCalendarFlipListener}. Days can carry a mark
 * (a drawable under the number). Dates are "yyyy-MM-dd".
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    private static final String PATTERN = "yyyy-MM-dd";
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public interface OnCalendarDateClickListener {
        /** A day of the month shown was tapped. @param dateStr "yyyy-MM-dd" */
        void onClick(String year, String dateStr);

        /** A day that cannot be picked was tapped (another month's, or out of range). */
        void onUselessClick(String year, String day);
    }

    public interface OnCalendarFlipListener {
        /** The month shown changed. @param month from 1 to 12 */
        void onFlip(int year, int month);
    }

    private final Calendar mMinDate;
    private final Calendar mMaxDate;
    private Calendar mSelected;
    private final Calendar mShownMonth;
    private final String mToday;
    private final Map<String, Integer> mMarks = new HashMap<>();
    private final TextView mTitleText;
    private final TextView mLastText;
    private final TextView mNextText;
    private final LinearLayout[] mCells = new LinearLayout[42];
    private final String[] mCellDates = new String[42];
    private OnCalendarDateClickListener mOnCalendarDateClickListener;
    private OnCalendarFlipListener mOnCalendarFlipListener;

    /**
     * @param minDate    the lowest day that can be picked, "" for none
     * @param maxDate    the highest day that can be picked, "" for none
     * @param selectDate the day selected first (its month is shown), "" for today
     */
    public CalendarView(Context context, String minDate, String maxDate, String selectDate) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mMinDate = parse(minDate);
        mMaxDate = parse(maxDate);
        Calendar selected = parse(selectDate);
        mSelected = selected != null ? selected : Calendar.getInstance();
        mToday = format(Calendar.getInstance());
        mShownMonth = (Calendar) mSelected.clone();
        mShownMonth.set(Calendar.DAY_OF_MONTH, 1);

        int dp8 = Level1Util.dip2px(context, 8);
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setPadding(dp8, dp8, dp8, dp8);
        mLastText = arrow(context, "‹");
        mNextText = arrow(context, "›");
        mTitleText = new TextView(context);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setTextSize(16);
        mTitleText.setTextColor(Color.parseColor("#333333"));
        titleLayout.addView(mLastText, new LayoutParams(Level1Util.dip2px(context, 40),
                LayoutParams.WRAP_CONTENT));
        titleLayout.addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleLayout.addView(mNextText, new LayoutParams(Level1Util.dip2px(context, 40),
                LayoutParams.WRAP_CONTENT));
        addView(titleLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout weekLayout = new LinearLayout(context);
        for (String weekDay : WEEK_DAYS) {
            TextView text = new TextView(context);
            text.setText(weekDay);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(13);
            text.setTextColor(Color.parseColor("#999999"));
            weekLayout.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int cellHeight = Level1Util.dip2px(context, 44);
        int daySize = Level1Util.dip2px(context, 30);
        int markSize = Level1Util.dip2px(context, 6);
        for (int row = 0; row < 6; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                TextView dayText = new TextView(context);
                dayText.setGravity(Gravity.CENTER);
                dayText.setTextSize(14);
                cell.addView(dayText, new LayoutParams(daySize, daySize));
                ImageView markImage = new ImageView(context);
                cell.addView(markImage, new LayoutParams(markSize, markSize));
                cell.setTag(row * 7 + column);
                cell.setOnClickListener(this);
                rowLayout.addView(cell, new LayoutParams(0, cellHeight, 1));
                mCells[row * 7 + column] = cell;
            }
            addView(rowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        showMonth();
    }

    public void setOnCalendarDateClickListener(OnCalendarDateClickListener listener) {
        mOnCalendarDateClickListener = listener;
    }

    public void setOnCalendarFlipListener(OnCalendarFlipListener listener) {
        mOnCalendarFlipListener = listener;
    }

    /**
     * Marks the days with the drawable. A day is "yyyy-MM-dd", or only the day of the month for
     * the month shown (e.g. "5").
     */
    public void addMarks(List<String> days, int drawableId) {
        for (String day : days) {
            String date = toDate(day);
            if (date != null) {
                mMarks.put(date, drawableId);
            }
        }
        showMonth();
    }

    public void removeAllMarkers() {
        mMarks.clear();
        showMonth();
    }

    @Override
    public void onClick(View v) {
        if (v == mLastText || v == mNextText) {
            mShownMonth.add(Calendar.MONTH, v == mLastText ? -1 : 1);
            showMonth();
            if (mOnCalendarFlipListener != null) {
                mOnCalendarFlipListener.onFlip(mShownMonth.get(Calendar.YEAR),
                        mShownMonth.get(Calendar.MONTH) + 1);
            }
            return;
        }
        int index = (Integer) v.getTag();
        String date = mCellDates[index];
        Calendar day = parse(date);
        String year = date.substring(0, 4);
        boolean inMonth = day.get(Calendar.MONTH) == mShownMonth.get(Calendar.MONTH)
                && day.get(Calendar.YEAR) == mShownMonth.get(Calendar.YEAR);
        if (!inMonth || !inRange(day)) {
            if (mOnCalendarDateClickListener != null) {
                mOnCalendarDateClickListener.onUselessClick(year, date);
            }
            return;
        }
        mSelected = day;
        showMonth();
        if (mOnCalendarDateClickListener != null) {
            mOnCalendarDateClickListener.onClick(year, date);
        }
    }

    /** Fills the six weeks of the month shown, from the Sunday on or before its first day. */
    private void showMonth() {
        mTitleText.setText(String.format(Locale.CHINA, "%d年%02d月",
                mShownMonth.get(Calendar.YEAR), mShownMonth.get(Calendar.MONTH) + 1));
        Calendar day = (Calendar) mShownMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        String selected = format(mSelected);
        int primary = getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < mCells.length; i++) {
            String date = format(day);
            mCellDates[i] = date;
            LinearLayout cell = mCells[i];
            TextView dayText = (TextView) cell.getChildAt(0);
            ImageView markImage = (ImageView) cell.getChildAt(1);
            dayText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            boolean inMonth = day.get(Calendar.MONTH) == mShownMonth.get(Calendar.MONTH);
            if (date.equals(selected) && inMonth) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(primary);
                dayText.setBackground(circle);
                dayText.setTextColor(Color.WHITE);
            } else {
                dayText.setBackground(null);
                if (!inMonth || !inRange(day)) {
                    dayText.setTextColor(Color.parseColor("#CCCCCC"));
                } else if (date.equals(mToday)) {
                    dayText.setTextColor(primary);
                } else {
                    dayText.setTextColor(Color.parseColor("#333333"));
                }
            }
            Integer mark = inMonth ? mMarks.get(date) : null;
            if (mark != null) {
                markImage.setImageResource(mark);
                markImage.setVisibility(VISIBLE);
            } else {
                markImage.setImageDrawable(null);
                markImage.setVisibility(INVISIBLE);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean inRange(Calendar day) {
        String date = format(day);
        return (mMinDate == null || date.compareTo(format(mMinDate)) >= 0)
                && (mMaxDate == null || date.compareTo(format(mMaxDate)) <= 0);
    }

    /** "yyyy-MM-dd" as is, a day of the month as that day of the month shown, else null. */
    private String toDate(String day) {
        if (parse(day) != null) {
            return day;
        }
        if (!TextUtils.isEmpty(day) && TextUtils.isDigitsOnly(day)) {
            int number = Integer.parseInt(day);
            if (number >= 1 && number <= mShownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar c = (Calendar) mShownMonth.clone();
                c.set(Calendar.DAY_OF_MONTH, number);
                return format(c);
            }
        }
        return null;
    }

    private TextView arrow(Context context, String text) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setTextSize(24);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextColor(Color.parseColor("#666666"));
        arrow.setOnClickListener(this);
        return arrow;
    }

    private static Calendar parse(String date) {
        if (TextUtils.isEmpty(date) || date.length() != PATTERN.length()) {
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

    private static String format(Calendar c) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(c.getTime());
    }
}
