package com.welvitor.level1.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Dates travel through the app as strings in a {@link SimpleDateFormat}
 * pattern named by the caller, e.g. "yyyyMMdd" or "yyyy-MM-dd HH:mm:ss". A text that is empty or
 * does not match its pattern converts to "".
 */
public class DateUtil {

    private static final DateUtil INSTANCE = new DateUtil();

    private DateUtil() {
    }

    public static DateUtil getInstance() {
        return INSTANCE;
    }

    /** The current date and time in the given pattern. */
    public String getToday(String pattern) {
        return format(new Date(), pattern);
    }

    /** Formats a time in milliseconds since the epoch with the given pattern. */
    public String getFormatDate(long timeMillis, String pattern) {
        return format(new Date(timeMillis), pattern);
    }

    /** Rewrites a date from one pattern to another, e.g. "20170315" to "15" with "dd". */
    public String getFormatDate(String date, String fromPattern, String toPattern) {
        return convertDay_Type(date, fromPattern, toPattern);
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2017-03-15 08:59:12" from
     * "yyyy-MM-dd HH:mm:ss" to "HH:mm" gives "08:59".
     */
    public String convertDay_Type(String date, String fromPattern, String toPattern) {
        Date parsed = parse(date, fromPattern);
        return parsed == null ? "" : format(parsed, toPattern);
    }

    /**
     * Moves a date by an amount of a {@link Calendar} field and returns it in the same pattern,
     * e.g. ("201803151200", "yyyyMMddHHmm", Calendar.HOUR_OF_DAY, -1) gives "201803151100".
     */
    public String convertDate(String date, String pattern, int field, int amount) {
        Date parsed = parse(date, pattern);
        if (parsed == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        calendar.add(field, amount);
        return format(calendar.getTime(), pattern);
    }

    /** The day before the given date, in the same pattern. */
    public String getYesterday(String date, String pattern) {
        return convertDate(date, pattern, Calendar.DAY_OF_MONTH, -1);
    }

    /** The day after the given date, in the same pattern. */
    public String getTomorrow(String date, String pattern) {
        return convertDate(date, pattern, Calendar.DAY_OF_MONTH, 1);
    }

    /** The same day one month earlier, in the same pattern, e.g. 20170331 gives 20170228. */
    public String getLastMonthDate(String date, String pattern) {
        return convertDate(date, pattern, Calendar.MONTH, -1);
    }

    /** The same day one year later, in the same pattern. */
    public String getNextYearDate(String date, String pattern) {
        return convertDate(date, pattern, Calendar.YEAR, 1);
    }

    /**
     * A day of the Monday-to-Sunday week that holds the given "yyyyMMdd" date. weekDay runs from
     * 1 (Monday) to 7 (Sunday); the result is "yyyyMMdd", e.g. ("20180315", 1) gives "20180312".
     */
    public String convertDay_Week(String date, int weekDay) {
        Date parsed = parse(date, "yyyyMMdd");
        if (parsed == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        // Days since Monday: Calendar counts Sunday as 1 and Saturday as 7.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, weekDay - 1 - sinceMonday);
        return format(calendar.getTime(), "yyyyMMdd");
    }

    /**
     * Turns a duration shown as "HH:mm:ss" or "mm:ss" (a Chronometer's text) into seconds, e.g.
     * "01:02:03" gives 3723. Text that is not such a duration gives 0.
     */
    public long formatTurnSecond(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    private static Date parse(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
