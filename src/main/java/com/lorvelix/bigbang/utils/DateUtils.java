/*
 * Static helpers that turn dates and timestamps into relative-age labels and day or week
 * boundaries. activeness and getDayAgo compare "yyyy-MM-dd" dates against the current date and
 * return either a string from resources or a string resource id. getZeroTime finds local midnight
 * for a millisecond timestamp, and getNextDay and getNextWeekMondayTime build on it;
 * getNextWeekMonday builds on getThisWeekMonday. parseTime reads "yyyy-MM-dd HH:mm:ss" and falls
 * back to the current time.
 */
package com.lorvelix.bigbang.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorvelix.bigbang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间单位转换类
 */

public class DateUtils {

    /**
     * 时间转换
     */
    public static String activeness(Context context, String regTime) {
        String time = null;
        // The array needs at least three entries: index 0 for under a day, index 1 a format taking
        // the day count as a long, such as %d, and index 2 for 31 days or more.
        String[] activeness = context.getResources().getStringArray(R.array.activeness);
        SimpleDateFormat originFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            try {
                Date date = originFormatter.parse(regTime);
                Calendar parallelUniverse = Calendar.getInstance();
                parallelUniverse.setTime(new Date());
                long toDay = parallelUniverse.getTime().getTime();
                long before = date.getTime();
                // Truncating division counts whole days; the parsed date is local midnight, so the
                // same calendar day gives 0 and 3 days 5 hours gives 3.
                long days = (toDay - before) / (1000 * 60 * 60 * 24);
                if (days < 1) {
                    time = activeness[0];
                } else if (days < 31) {
                    time = String.format(activeness[1], days);
                } else {
                    time = activeness[2];
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable string yields an empty label.
                time = "";
            }
            return time;
        } finally {
        }
    }

    public static int getDayAgo(String time) {
        SimpleDateFormat originFormatter;
        originFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar parallelUniverse = Calendar.getInstance();
        parallelUniverse.setTime(new Date());
        Date date = parallelUniverse.getTime();
        // Builds "yyyy-MM-dd" strings for today and the three preceding days by moving the
        // calendar back one day at a time.
        String todayStr = originFormatter.format(date);
        parallelUniverse.add(Calendar.DATE, -1);
        Date theDayBefore = parallelUniverse.getTime();
        String yesterday = originFormatter.format(theDayBefore);
        parallelUniverse.add(Calendar.DATE, -1);
        Date theDay3Before = parallelUniverse.getTime();
        String day3BeforeStr = originFormatter.format(theDay3Before);
        parallelUniverse.add(Calendar.DATE, -1);
        Date theDay4Before = parallelUniverse.getTime();
        String day4Before = originFormatter.format(theDay4Before);

        // today
        if (time.contains(todayStr)) {
            return -1;

        } else if (time.contains(yesterday) || time.contains(day3BeforeStr)) {
            // yesterday
            return R.string.ago_one;
        } else if (time.contains(day4Before)) {
            //three days ago
            return R.string.ago_three;
        } else {
            //long time ago
            return R.string.ago_long;
        }
    }

    // 获取某天零点时间
    public static long getZeroTime(long timeStamp) {
        long day = 24 * 60 * 60 * 1000;
        long offset = TimeZone.getDefault().getRawOffset();
        // Shifts to local time, truncates to a whole day, then shifts back; with an 8 h offset
        // (28,800,000), 1,000,000,000 becomes 1,028,800,000, divides to 11, and yields 950,400,000
        // - 28,800,000 = 921,600,000.
        long dateStamp = ((timeStamp + offset) / day) * day;
        return dateStamp - offset;
    }

    // 获取明天零点时间
    public static long getNextDay() {
        long day = 24 * 60 * 60 * 1000;
        long dateStamp = getZeroTime(System.currentTimeMillis());
        // Adds exactly 24 hours to today's local midnight.
        return dateStamp + day;
    }


    /**
     * 获取下周一零点时间
     */
    public static long getNextWeekMondayTime() {
        Date nextWeekMonday = getNextWeekMonday(new Date());
        long timeStamp = nextWeekMonday.getTime();
        return getZeroTime(timeStamp);
    }

    /**
     * 获取这周一
     */
    public static Date getThisWeekMonday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 获得当前日期是一个星期的第几天
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // Sunday is moved back a day first, so with Monday as the week's first day a Sunday maps
        // to the Monday six days earlier rather than the following day.
        if (Calendar.SUNDAY == day) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        // 一个星期第一天
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        day = cal.get(Calendar.DAY_OF_WEEK);
        // Moves back by MONDAY minus the current weekday; a Wednesday (4) moves 2 - 4 = -2 days.
        // The time of day of the input is kept, and getNextWeekMondayTime zeroes it afterwards.
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);
        return cal.getTime();
    }


    /**
     * 获取下周一
     */
    public static Date getNextWeekMonday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getThisWeekMonday(date));
        // Seven days after this week's Monday.
        cal.add(Calendar.DAY_OF_MONTH, 7);
        return cal.getTime();
    }

    public static long parseTime(String sendTime) {
        if (TextUtils.isEmpty(sendTime)) {
            // A null or empty string returns the current time, as does a string that fails to
            // parse.
            return System.currentTimeMillis();
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long time = sdf.parse(sendTime).getTime();
            return time;
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
