package com.welvitor.level1.radiobutton;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A row of number wheels for the leading fields of a date (year, month, day, hour, minute), kept
 * between a lowest and a highest date: a wheel offers only the values that stay in range given
 * the wheels before it, e.g. with the lowest date 2018-03 and the year 2018 the month wheel
 * starts at 3. Used by {@link DateUI} and {@link DateTimeUI}.
 */
class DateWheels {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final int count;
    private final Calendar min;
    private final Calendar max;
    private final Calendar value;
    private final NumberPicker[] pickers;
    private final LinearLayout layout;

    /**
     * @param count how many leading fields get a wheel: 2 year and month, 3 to the day, 5 to the
     *              minute
     * @param min   lowest date, or null for none
     * @param max   highest date, or null for none
     * @param value the date shown first
     */
    DateWheels(Context context, int count, Calendar min, Calendar max, Calendar value) {
        this.count = count;
        this.min = min;
        this.max = max;
        this.value = (Calendar) value.clone();
        clamp(this.value);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        pickers = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            final int level = i;
            final String unit = UNITS[i];
            NumberPicker picker = new NumberPicker(context);
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int v) {
                    return String.format(Locale.CHINA, level == 0 ? "%d" : "%02d", v) + unit;
                }
            });
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    setField(level, newVal);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, level == 0 ? 1.3f : 1.0f);
            layout.addView(picker, lp);
            pickers[i] = picker;
        }
        refresh();
    }

    LinearLayout getView() {
        return layout;
    }

    /** The date the wheels show, inside the bounds. */
    Calendar getValue() {
        for (int i = 0; i < count; i++) {
            if (pickers[i].getValue() != value.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0)) {
                setField(i, pickers[i].getValue());
            }
        }
        return (Calendar) value.clone();
    }

    /** Sets one field from its wheel (months counted from 1), then keeps the date in range. */
    void setField(int level, int wheelValue) {
        int field = FIELDS[level];
        int v = field == Calendar.MONTH ? wheelValue - 1 : wheelValue;
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keep the day inside the new month, e.g. 31 March moved to February becomes the 28th.
            int day = value.get(Calendar.DAY_OF_MONTH);
            value.set(Calendar.DAY_OF_MONTH, 1);
            value.set(field, v);
            value.set(Calendar.DAY_OF_MONTH,
                    Math.min(day, value.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            value.set(field, v);
        }
        clamp(value);
        refresh();
    }

    private void clamp(Calendar c) {
        if (min != null && c.before(min)) {
            c.setTimeInMillis(min.getTimeInMillis());
        }
        if (max != null && c.after(max)) {
            c.setTimeInMillis(max.getTimeInMillis());
        }
    }

    /** Sets every wheel's range and value from the current date. */
    private void refresh() {
        boolean atMin = min != null;
        boolean atMax = max != null;
        for (int i = 0; i < count; i++) {
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            int low = value.getActualMinimum(field);
            int high = value.getActualMaximum(field);
            if (field == Calendar.YEAR) {
                low = min != null ? min.get(field) : value.get(field) - 50;
                high = max != null ? max.get(field) : value.get(field) + 50;
            }
            if (atMin) {
                low = Math.max(low, min.get(field));
            }
            if (atMax) {
                high = Math.min(high, max.get(field));
            }
            NumberPicker picker = pickers[i];
            // Widen before narrowing so the range never passes through min > max.
            if (low + offset > picker.getMaxValue()) {
                picker.setMaxValue(high + offset);
                picker.setMinValue(low + offset);
            } else {
                picker.setMinValue(low + offset);
                picker.setMaxValue(high + offset);
            }
            picker.setValue(value.get(field) + offset);
            atMin = atMin && value.get(field) == min.get(field);
            atMax = atMax && value.get(field) == max.get(field);
        }
    }
}
