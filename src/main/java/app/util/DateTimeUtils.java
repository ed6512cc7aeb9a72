/*
 * Converts between epoch milliseconds and date text in the system default time zone. parseMillis
 * walks the shared parseFormatters list, and the format helpers route a Date or millisecond value
 * through a DateTimeFormatter pattern. friendlyDate and friendlyDateTime choose a relative label
 * by comparing the time with day boundaries from the startOf helpers. The class also formats
 * durations as hours:minutes:seconds and sorts AIWorkContentDto lists newest-first by their
 * modifyTime text.
 */
package app.util;


import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DateTimeUtils {

    /**
     * parseMillis tries these formatters in list order, so an earlier entry wins when several
     * accept the same text. Arrays.asList makes this a fixed-size view of the array, so entries
     * cannot be added or removed.
     */
    public static final List<DateTimeFormatter> parseFormatters;

    static {
        DateTimeFormatter[] basicFormatters = {
                DateTimeFormatter.ISO_ZONED_DATE_TIME,
                DateTimeFormatter.ISO_LOCAL_DATE_TIME,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
                DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"),
                DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"),
                new DateTimeFormatterBuilder()
                        .appendPattern("yyyy")
                        .appendLiteral('/')
                        .appendValue(ChronoField.MONTH_OF_YEAR, 2, 2, SignStyle.NEVER)
                        .appendLiteral('/')
                        .appendValue(ChronoField.DAY_OF_MONTH, 2, 2, SignStyle.NEVER)
                        .appendLiteral(' ')
                        .appendValue(ChronoField.HOUR_OF_DAY, 2, 2, SignStyle.NEVER)
                        .appendLiteral(':')
                        .appendValue(ChronoField.MINUTE_OF_HOUR, 2, 2, SignStyle.NEVER)
                        .appendLiteral(':')
                        .appendValue(ChronoField.SECOND_OF_MINUTE, 2, 2, SignStyle.NEVER)
                        .optionalStart() // 毫秒部分为可选
                        .appendLiteral('.')
                        .appendFraction(ChronoField.MILLI_OF_SECOND, 3, 3, true) // 毫秒固定为3位
                        .optionalEnd()
                        .toFormatter()
        };
        parseFormatters = Arrays.asList(basicFormatters);
    }

    public static String formatDateTime(long time) {
        return formatMillis(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns 0 when no formatter accepts the text, and also for null, since every parse failure
     * is caught.
     */
    public static long parseMillis(String timeStr) {
        // This first pass succeeds only for text that carries a zone or offset, and it keeps that
        // offset. Text without one fails here and falls through to the second pass.
        for (DateTimeFormatter formatter : parseFormatters) {
            try {
                ZonedDateTime zonedDateTime = ZonedDateTime.parse(timeStr, formatter);
                return zonedDateTime.toInstant().toEpochMilli();
            } catch (Exception ignore) {
            }
        }
        // Text without a zone is read as local wall time and placed in the system default zone
        // before it is converted to milliseconds.
        for (DateTimeFormatter formatter : parseFormatters) {
            try {
                LocalDateTime localDateTime = LocalDateTime.parse(timeStr, formatter);
                ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
                return zonedDateTime.toInstant().toEpochMilli();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static String friendlyDate(long time) {
        Date now = new Date();
        long todayStartTime = startOfToday(now).getTime();
        long yesterdayStartTime = startOfYesterday(now).getTime();
        long lastSevenDaysStartTime = startOfSevenDaysAgo(now).getTime();

        // Splitting the "yyyy|MM-dd|HH:mm" text on the pipe gives the year, month-day and
        // hour-minute parts at indexes 0, 1 and 2.
        String[] split = formatDate(new Date(time), "yyyy|MM-dd|HH:mm").split("\\|");
        String value;

        // Checks run from the latest boundary down, so times later than now also land in this
        // first branch and show only hours and minutes.
        if (time >= todayStartTime) {
            value = split[2];
        } else if (time >= yesterdayStartTime) {
            value = "昨天" + split[2];
        } else if (time >= lastSevenDaysStartTime) {
            value = split[1] + " " + split[2];
        } else {
            value = split[0] + "-" + split[1] + " " + split[2];
        }
        return value;
    }

    public static String friendlyDateTime(long time) {
        Date now = new Date();
        long todayStartTime = startOfToday(now).getTime();
        long yesterdayStartTime = startOfYesterday(now).getTime();
        long YearStartTime = startOfYear(now).getTime();

        String[] split = formatDate(new Date(time), "yyyy|MM-dd|HH:mm").split("\\|");
        String value;

        // Same ladder as friendlyDate, except today gets an explicit label and the third band
        // reaches back to local midnight of the first day of the current year instead of seven
        // days.
        if (time >= todayStartTime) {
            value = "今天" + " " + split[2];
        } else if (time >= yesterdayStartTime) {
            value = "昨天" + " " + split[2];
        } else if (time >= YearStartTime) {
            value = split[1] + " " + split[2];
        } else {
            value = split[0] + "-" + split[1] + " " + split[2];
        }
        return value;
    }

    /**
     * Returns local midnight of the date seven calendar days before the given date's local date.
     */
    public static Date startOfSevenDaysAgo(Date date) {
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate startOfSevenDaysAgo = localDate.minusDays(7);
        return Date.from(startOfSevenDaysAgo.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Always returns the freshly formatted current date. The stored preference is rewritten only
     * when it is missing or differs from that text.
     */
    public static String todayDateText() {
        String current = formatEpochMillis("yyyy年M月d日", System.currentTimeMillis());
        String last = PrefsStore.getDefault().getString("key_current_month_day");
        if (last == null || !last.equals(current)) {
            PrefsStore.getDefault().putString("key_current_month_day", current);
        }
        return current;
    }

    public static String formatMillis(long timeInMillis, String pattern) {
        return formatDate(new Date(timeInMillis), pattern);
    }

    /**
     * formatStr must not request zone or offset fields, because the value being formatted is a
     * LocalDateTime, which has none.
     */
    public static String formatDate(Date date, String formatStr) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formatStr);
        ZonedDateTime zonedDateTime = date.toInstant().atZone(ZoneId.systemDefault());
        LocalDateTime localDateTime = LocalDateTime.from(zonedDateTime);
        return formatter.format(localDateTime);
    }

    public static String formatNow(String formatStr) {
        return DateTimeFormatter.ofPattern(formatStr).format(LocalDateTime.now());
    }

    public static String formatMillisWithPattern(String formatStr, long currentTime) {
        // 创建 DateTimeFormatter 实例
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formatStr);

        // 创建 LocalDateTime 实例
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentTime), ZoneId.systemDefault());

        // 使用指定的格式化模式格式化 LocalDateTime
        return formatter.format(localDateTime);
    }

    /**
     * Days are folded into the hour field, so 90061000 ms (one day, one hour, one minute and one
     * second) becomes "25:01:01". Each field is padded to at least two digits, and the sub-second
     * remainder is dropped.
     */
    public static String formatDuration(long duration) {
        final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
        final long MILLIS_IN_HOUR = 60 * 60 * 1000;
        final long MILLIS_IN_MINUTE = 60 * 1000;
        final long MILLIS_IN_SECOND = 1000;

        long days = duration / MILLIS_IN_DAY;
        duration -= days * MILLIS_IN_DAY;

        long hours = duration / MILLIS_IN_HOUR;
        duration -= hours * MILLIS_IN_HOUR;

        long minutes = duration / MILLIS_IN_MINUTE;
        duration -= minutes * MILLIS_IN_MINUTE;

        long seconds = duration / MILLIS_IN_SECOND;

        Long[] _args = {hours + (days * 24), minutes, seconds};
        return ((_args[0] < 10 ? "0" + _args[0] : "" + _args[0]) + ":" + (_args[1] < 10 ? "0" + _args[1] : "" + _args[1])) + ":" + (_args[2] < 10 ? "0" + _args[2] : "" + _args[2]);
    }

    public static Date startOfYear(Date date) {
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // withDayOfYear(1) moves to January 1 of the same year before taking local midnight.
        LocalDate startOfDay = localDate.withDayOfYear(1);
        return Date.from(startOfDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static String formatEpochMillis(String format, long millis) {
        return DateTimeUtils.formatMillisWithPattern(format, millis);
    }

    /**
     * Keeps the local date and zeroes the time fields, then maps that local midnight back to an
     * instant in the default zone.
     */
    public static Date startOfToday(Date date) {
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
                .withHour(0)
                .withMinute(0)
                .withSecond(0)
                .withNano(0)
                .atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date startOfYesterday(Date date) {
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate startOfToday = localDate.minusDays(1);
        return Date.from(startOfToday.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Compares the second argument against the first, which makes the sort newest-first. Any parse
     * failure, including a null modifyTime, is treated as the oldest time, so such items sort last.
     */
    public static int compareModifyTime(DateTimeFormatter dateTimeFormatter, AIWorkContentDto aiWorkContentDto1, AIWorkContentDto aiWorkContentDto) {
        LocalDateTime dateTime1 = LocalDateTime.MIN;
        LocalDateTime dateTime2 = LocalDateTime.MIN;
        try {
            dateTime1 = LocalDateTime.parse(aiWorkContentDto1.modifyTime, dateTimeFormatter);
        } catch (Exception e) {
        }
        try {
            dateTime2 = LocalDateTime.parse(aiWorkContentDto.modifyTime, dateTimeFormatter);
        } catch (Exception e) {
        }
        return dateTime2.compareTo(dateTime1);
    }

    public static void sortByModifyTime(List<AIWorkContentDto> dataList) {
        // modifyTime must match this exact pattern to be ordered. One formatter instance is shared
        // by every comparison in this sort.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Items whose modifyTime fails to parse compare as the oldest, so the comparator keeps its
        // contract and they sort last.
        dataList.sort((aiWorkContentDto1, aiWorkContentDto2) -> DateTimeUtils.compareModifyTime(dateTimeFormatter, aiWorkContentDto1, aiWorkContentDto2));
    }
}
