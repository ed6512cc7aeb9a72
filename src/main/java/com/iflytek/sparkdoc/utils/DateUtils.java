/*
 * Turns timestamps and date strings into short Chinese display labels. Each relative formatter
 * takes the current time and finds boundaries through the Calendar helpers, such as today's
 * midnight, yesterday's midnight, seven days back or the start of the year. It then checks the
 * timestamp against them from newest down and picks the first match. The desktop and space
 * formatters share one static formatter whose '#' separators let the output split into year,
 * month-day and time parts.
 */
package com.iflytek.sparkdoc.utils;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String DATE_FORMAT = "yyyy年M月d日";
    private static final String DATE_FORMAT_NO_YEAR = "M月d日";
    /**
     * ONE_DAY_MILLIS counts milliseconds; the constants after it count seconds, so 86400 is one
     * day and 60 is one minute.
     */
    public static final long ONE_DAY_MILLIS = 86400000;
    public static final long ONE_DAY_MIN = 86400;
    public static final long HALF_DAY_MIN = 43200;
    public static final long SIX_HOUR_MIN = 21600;
    public static final long ONE_HOUR_MIN = 3600;
    public static final long HALF_HOUR_MIN = 1800;
    public static final long FIFTEEN_MIN = 900;
    public static final long ONE_MIN = 60;
    public static final long FIFE_MIN = 300;
    /**
     * The output splits on '#' into [year, "MM-dd", "HH:mm"], and callers index parts 0, 1 and 2.
     */
    public static SimpleDateFormat format4Desktop = new SimpleDateFormat("yyyy#MM-dd#HH:mm");

    /**
     * 将iso格式的时间格式转化成yyyy-MM-dd HH:mm:ss
     */
    public static String convertDate(String strDate) {
        try {
            //ISO-8601
            //Origin strDate: 2019-03-15T07:07:20.061+0000
            //Target strDate: 2019-03-15 07:07:20
            strDate = strDate.replace("T", " ");
            // Keeps the first 19 characters, dropping the fraction and offset without shifting the
            // time; shorter or malformed input throws and gives an empty string.
            strDate = strDate.substring(0, 19);
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Parsing and then formatting checks that the text is a valid date-time in that
            // pattern.
            return dtf.format(dtf.parse(strDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //根据时间戳格式化字段
    public static String formatTimestamp4DeskTopItem(long lastModifyTime) {
        Date d = new Date();
        long todayStartTime = getZeroTime(d).getTime();
        long yesterdayStartTime = getYesterdayZeroTime(d).getTime();
        long before7daysStartTime = getBefore7DaysTime(d).getTime();
        SimpleDateFormat format = format4Desktop;
        String[] split = format.format(new Date(lastModifyTime)).split("#");
        // Thresholds are checked newest first: today gives "09:05", yesterday "昨天09:05", the last
        // seven days "MM-dd 09:05", and older times "yyyy-MM-dd 09:05".
        if (lastModifyTime >= todayStartTime) {
            //今天
            return split[2];
        } else if (lastModifyTime >= yesterdayStartTime) {
            //昨天
            return "昨天" + split[2];
        } else if (lastModifyTime >= before7daysStartTime) {
            //一周内
            return split[1] + " " + split[2];
        } else {
            //早些时间
            return split[0] + "-" + split[1] + " " + split[2];
        }
    }


    //根据时间戳格式化标题
    public static String formatTimestamp4DeskTopTitle(long lastModifyTime) {
        Date d = new Date();
        long todayStartTime = getZeroTime(d).getTime();
        long yesterdayStartTime = getYesterdayZeroTime(d).getTime();
        long before7daysStartTime = getBefore7DaysTime(d).getTime();
        // Uses the same three boundaries as formatTimestamp4DeskTopItem but returns only the group
        // name.
        if (lastModifyTime >= todayStartTime) {
            //今天
            return "今天";
        } else if (lastModifyTime >= yesterdayStartTime) {
            //昨天
            return "昨天";
        } else if (lastModifyTime >= before7daysStartTime) {
            //一周内
            return "一周内";
        } else {
            //早些时间
            return "较早";
        }
    }

    public static String formatTimestamp4Space(long lastModifyTime) {
        Date d = new Date();
        long todayStartTime = getZeroTime(d).getTime();
        long yesterdayStartTime = getYesterdayZeroTime(d).getTime();
        long yearStartTime = getYearFirstDayTime(d).getTime();
        SimpleDateFormat format = format4Desktop;
        String[] split = format.format(new Date(lastModifyTime)).split("#");
        // Works like the item formatter, but the third boundary is the start of the year: this
        // year drops the year, older times keep it, and today and yesterday put a space before the
        // time.
        if (lastModifyTime >= todayStartTime) {
            //今天
            return "今天" + " " + split[2];
        } else if (lastModifyTime >= yesterdayStartTime) {
            //昨天
            return "昨天" + " " + split[2];
        } else if (lastModifyTime >= yearStartTime) {
            //今年内
            return split[1] + " " + split[2];
        } else {
            //早些时间
            return split[0] + "-" + split[1] + " " + split[2];
        }

    }

    public static Date getZeroTime(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Milliseconds are left as they are in d, so the boundary can sit up to 999 ms after true
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    public static Date getYesterdayZeroTime(Date d) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Steps back one calendar day before zeroing, so Calendar handles month and year rollover.
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    public static Date getYearFirstDayTime(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int currentYear = calendar.get(Calendar.YEAR);
        Calendar calendarTarget = Calendar.getInstance();
        // clear resets every field, so setting only the year gives January 1, 00:00:00.000 of that
        // year in the default time zone.
        calendarTarget.clear();
        calendarTarget.set(Calendar.YEAR, currentYear);
        return calendarTarget.getTime();
    }

    public static Date getBefore7DaysTime(Date d) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Goes exactly seven days back from d's time of day, not from midnight.
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }

    public static long getMonthAgoTimeMillis(long currentMillis, int monthCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentMillis));
        // Calendar clamps the day of month: day 31 moved into a 30-day month becomes day 30.
        calendar.add(Calendar.MONTH, 0 - monthCount);
        return calendar.getTime().getTime();
    }

    public static String getShowTimeBytime(long lastModifyTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        String showTime = dateFormat.format(new Date(lastModifyTime));
        long currentTime = System.currentTimeMillis();
        // Age in whole seconds; anything under 60, including a future time, shows "刚刚".
        long diff = (currentTime - lastModifyTime) / 1000;
        long currentDate = DateUtils.getStartDate(0);

        if (diff < DateUtils.ONE_MIN) {
            showTime = "刚刚";
        } else if (lastModifyTime > currentDate && lastModifyTime < currentDate + DateUtils.ONE_DAY_MILLIS) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            showTime = dateFormat.format(new Date(lastModifyTime));
        } else if (lastModifyTime > currentDate - DateUtils.ONE_DAY_MILLIS && lastModifyTime < currentDate) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            showTime = "昨天" + dateFormat.format(new Date(lastModifyTime));
        } else if (lastModifyTime > currentDate - 2 * DateUtils.ONE_DAY_MILLIS && lastModifyTime < currentDate - DateUtils.ONE_DAY_MILLIS) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            showTime = "前天" + dateFormat.format(new Date(lastModifyTime));
        } else if (new Date(lastModifyTime).getYear() == new Date(System.currentTimeMillis()).getYear()) {
            dateFormat = new SimpleDateFormat(DATE_FORMAT_NO_YEAR, Locale.getDefault());
            showTime = dateFormat.format(new Date(lastModifyTime));
        }
        return showTime;
    }

    private static long getStartDate(int limitHourOfDay) {
        Calendar calendar = Calendar.getInstance();
        // With 0 this is today's midnight with seconds and milliseconds cleared, which is the base
        // for the today, yesterday and day-before ranges.
        calendar.set(Calendar.HOUR_OF_DAY, limitHourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long currentDate = calendar.getTime().getTime();
        return currentDate;
    }
}
