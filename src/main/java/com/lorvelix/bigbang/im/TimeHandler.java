/*
 * Sorts a millisecond timestamp against the current clock into bands (future, under a minute,
 * under an hour, today, yesterday, this year, earlier) and formats it for display. judgeTimeArea
 * picks the band. getFormatTime gives a chat-page string that keeps the clock time, while
 * getSessionTime gives shorter list labels such as elapsed minutes or a bare date. The constructor
 * rebuilds the date formatters from string resources through ContextUtils, so the application
 * context must be available before construction.
 */
package com.lorvelix.bigbang.im;

import com.lorvelix.bigbang.R;
import com.lorvelix.utils.ContextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 处理聊天对话框与消息列表显示的时间
 */
public class TimeHandler {

    /**
     * A fixed 24-hour span, subtracted from today's midnight to find where yesterday starts.
     */
    private static final Long MILLS_IN_DAY = 86400000L;
    public static final int TIME_UNKNOWN = -1; // 未知
    public static final int TIME_JUST_NOW = 0; // 1分钟内
    public static final int TIME_JUST_MINUTE = 1; // 1小时内
    public static final int TIME_TODAY = 2; // 当天 hh:mm
    public static final int TIME_YESTERDAY = 3; // 前一天 昨天 hh:mm
    public static final int TIME_THIS_YEAR = 4; // 当年 MM-dd a HH:mm
    public static final int TIME_BEFORE_THIS_YEAR = 5; // 跨年 yyyy-MM-dd a HH:mm

    /**
     * A 12-hour clock with an AM/PM marker; it is final, so the constructor keeps it.
     */
    private final SimpleDateFormat mSimpleTimeFormatter = new SimpleDateFormat("a hh:mm", Locale.getDefault());
    private SimpleDateFormat mThisYearSimpleFormatter = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private SimpleDateFormat mThisYearFormatter = new SimpleDateFormat("MM-dd a HH:mm", Locale.getDefault());
    private SimpleDateFormat mBeforeThisYearSimpleFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat mBeforeThisYearFormatter = new SimpleDateFormat("yyyy-MM-dd a HH:mm", Locale.getDefault());

    public TimeHandler() {
        // Each full pattern is the resource date pattern plus " a HH:mm", so a resource pattern P
        // becomes "P a HH:mm".
        mThisYearSimpleFormatter = new SimpleDateFormat(ContextUtils.getContext().getResources().getString(R.string.format_this_year), Locale.getDefault());
        mThisYearFormatter = new SimpleDateFormat(ContextUtils.getContext().getResources().getString(R.string.format_this_year) + " a HH:mm", Locale.getDefault());
        mBeforeThisYearSimpleFormatter = new SimpleDateFormat(ContextUtils.getContext().getResources().getString(R.string.format_before_this_year), Locale.getDefault());
        mBeforeThisYearFormatter = new SimpleDateFormat(ContextUtils.getContext().getResources().getString(R.string.format_before_this_year) + " a HH:mm", Locale.getDefault());
    }

    /**
     * 获得聊天页对象列表中的时间格式及具体段
     */
    public String getFormatTime(Long timeInMills) {
         // The band depends on the moment of the call, since judgeTimeArea reads the system clock.
         int timeAreaIndex = judgeTimeArea(timeInMills);
        switch (timeAreaIndex) {
            case TIME_JUST_NOW:
            case TIME_JUST_MINUTE:
            case TIME_TODAY:
                return mSimpleTimeFormatter.format(timeInMills);
            case TIME_YESTERDAY:
                return ContextUtils.getContext().getResources().getString(R.string.txt_yesterday) + " " + mSimpleTimeFormatter.format(timeInMills);
            case TIME_THIS_YEAR:
                return mThisYearFormatter.format(timeInMills);
            case TIME_BEFORE_THIS_YEAR:
                return mBeforeThisYearFormatter.format(timeInMills);
        }
        // Reached only for TIME_UNKNOWN, that is, a timestamp later than now.
        return "";

    }

    public String getSessionTime(Long timeInMills) {
        int timeArea = judgeTimeArea(timeInMills);
        switch (timeArea) {
            case TIME_JUST_NOW:
                return ContextUtils.getContext().getResources().getString(R.string.txt_just_now);
            case TIME_JUST_MINUTE:
                // Whole minutes elapsed, truncated: 150,000 ms gives 2, and the band's lower edge
                // of 59,000 ms gives 0.
                long times = ((System.currentTimeMillis() - timeInMills) / 1000) / 60;
                return ContextUtils.getContext().getResources().getString(R.string.format_just_minute, times);
            case TIME_TODAY:
                return mSimpleTimeFormatter.format(timeInMills);
            case TIME_YESTERDAY:
                // Unlike getFormatTime, yesterday shows only the label, without a clock time.
                return ContextUtils.getContext().getResources().getString(R.string.txt_yesterday);
            case TIME_THIS_YEAR:
                return mThisYearSimpleFormatter.format(timeInMills);
            case TIME_BEFORE_THIS_YEAR:
                return mBeforeThisYearSimpleFormatter.format(timeInMills);
        }
        // Future timestamps (TIME_UNKNOWN) end here with an empty string.
        return "";
    }

    /**
     * 判断当前的时间属于哪个时间段
     *
     * @param timeInMills
     * @return {@link #TIME_UNKNOWN} = -1;<br>
     * {@link #TIME_JUST_NOW} = 0;<br>
     * {@link #TIME_JUST_MINUTE} = 1;<br>
     * {@link #TIME_TODAY} = 2; <br>
     * {@link #TIME_YESTERDAY} = 3; <br>
     * {@link #TIME_THIS_YEAR} = 4; <br>
     * {@link #TIME_BEFORE_THIS_YEAR} = 5
     */
    public int judgeTimeArea(Long timeInMills) {
        // Positive for past timestamps; a null argument throws NullPointerException when unboxed.
        long timeDelta = System.currentTimeMillis() - timeInMills;
        // 小于1分钟
        if (timeDelta < 0) {
            return TIME_UNKNOWN;
        } else if (timeDelta < 59 * 1000) {
            return TIME_JUST_NOW;
        }

        //小于一小时
        if (timeDelta < 59 * 60 * 1000) {
            // Covers deltas from 59,000 up to 3,539,999 ms.
            return TIME_JUST_MINUTE;
        }

        // Midnight at the start of today, in the default time zone.
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        // 判断是否是今天
        if (timeInMills >= todayCalendar.getTimeInMillis()) {
            // Earlier today, and more than 59 minutes ago.
            return TIME_TODAY;
        }

        // 判断是否是昨天
        if (timeInMills >= todayCalendar.getTimeInMillis() - MILLS_IN_DAY) {
            // Example: at 00:30, a message from 23:50 the previous day is only 40 minutes old and
            // has already returned TIME_JUST_MINUTE, while one from 23:00 lands here.
            return TIME_YESTERDAY;
        }

        //判断是否是今年
        todayCalendar.set(Calendar.MONTH, 0);
        // With the time already at midnight, this moves the calendar to January 1 of the current
        // year.
        todayCalendar.set(Calendar.DAY_OF_YEAR, 1);
        if (timeInMills < todayCalendar.getTimeInMillis()) {
            return TIME_BEFORE_THIS_YEAR;
        }
        // Between January 1 and the start of yesterday.
        return TIME_THIS_YEAR;
    }
}
