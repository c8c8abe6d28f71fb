/*
 * Converts between Date and String with SimpleDateFormat patterns, compares dates by calendar day,
 * and builds relative day labels for chat and event display. Each method creates its own
 * SimpleDateFormat, so no formatter is shared across threads. Parse and format failures are
 * swallowed and come back as null, false, an empty string or the unchanged input. The relative-day
 * checks take "now" from getCurrentDate, which returns the device clock on both of its branches.
 */
package com.pririvel.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pririvel.app.App;
import com.pririvel.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <ul>
 * 获取日期工具类
 * </ul>
 *
 */
public class DateUtil {

    public static final String FORMAT_YYYYMMDD = "yyyyMMdd";//20180814
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";//2018-08-14
    public static final String FORMAT_YYMMDD = "yyMMdd";//180814
    public static final String FORMAT_HH_MM_SS = "HH:mm:ss";//17:41:50
    public static final String FORMAT_HHMMSS = "HHmmss";//174150
    public static final String FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";//20180814174150
    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";//2018-08-14 17:41:50

    public final static Date parseDate(String strDate, String fmString) {
        Date v = null;
        // Blank input gives null, and so do an unparsable string or a bad pattern, because the
        // exception is swallowed. The formatter is lenient, so out-of-range fields roll over:
        // "20180232" with yyyyMMdd parses as 4 March 2018.
        if (StringUtil.isBlank(strDate)) return v;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(fmString);
            v = dateFormat.parse(strDate);
        } catch (Exception e) {
        }
        return v;
    }

    public final static String formatDate(Date date, String fmString) {
        String v = null;
        // A null date yields null instead of throwing.
        if (date == null) return v;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(fmString);
            v = dateFormat.format(date);
        } catch (Exception e) {
        }
        return v;
    }

    public final static String formatDate_YYYY_MM_DD(Date date) {
        String v = null;
        if (date == null) return v;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_YYYY_MM_DD);
            v = dateFormat.format(date);
        } catch (Exception e) {
        }
        return v;
    }

    public static String convertDate(String date, String fromFormat, String toFormat) {//格式转化
        // Any blank argument returns the date string unchanged.
        if (StringUtil.isBlank(date) || StringUtil.isBlank(fromFormat) || StringUtil.isBlank(toFormat)) {
            return date;
        }
        // A failed parse gives a null Date, then a null string, so the original input comes back.
        // For example, convertDate("2018-08-14", "yyyy-MM-dd", "yyyyMMdd") gives "20180814", while
        // "abc" stays "abc".
        String result = DateUtil.formatDate(DateUtil.parseDate(date, fromFormat), toFormat);
        return result != null ? result : date;
    }

    /**
     * 获取当前时间 HHmmss

     * @return
     */
    public static String getCurrDate_HHMMSS() {
        return DateUtil.formatDate(DateUtil.getCurrentDate(), "HHmmss");
    }

    public static String getCurrDate_YYYYMMDD() {
        return DateUtil.formatDate(DateUtil.getCurrentDate(), "yyyyMMdd");
    }

    public static String getCurrDate_YYYY_MM_DD() {
        return DateUtil.formatDate(DateUtil.getCurrentDate(), "yyyy-MM-dd");
    }

    public static String getCurrDate_YYYY_MM_DD_HH_MM_SS() {
        return DateUtil.formatDate(DateUtil.getCurrentDate(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrTime_YYYYMMDDHHMMSS() {
        return DateUtil.formatDate(DateUtil.getCurrentDate(), "yyyyMMddHHmmss");
    }

    public static boolean isDateString(String strDate, String fmString) {
        boolean v = false;
        try {
            // Blank strings give false, and so does a parse that throws. parse accepts a matching
            // prefix and is lenient, so "20180814xyz" with yyyyMMdd still counts as a date.
            if (StringUtil.isNotBlank(strDate)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(fmString);
                Date d = dateFormat.parse(strDate);
                if (d != null) v = true;
            }
        } catch (Exception e) {
        }

        return v;
    }

    public static boolean isNotDateString(String strDate, String fmString) {
        return !isDateString(strDate, fmString);
    }

    public static boolean isToday(Date compDate) {
        Date today = getCurrentDate();
        // Comparing yyyy-MM-dd strings ignores the time of day, and a null compDate throws when it
        // is formatted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String s1 = format.format(today);
        String s2 = format.format(compDate);
        return s1.equals(s2);
    }

    /**
     * 是否是明天
     * @param compDate
     * @return
     */
    public static boolean isTomorrow(Date compDate) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(getCurrentDate());
        // Setting DAY_OF_MONTH to day+1 relies on the lenient Calendar carrying into the next
        // month: 31 August plus one becomes 1 September.
        calDateA.set(Calendar.DAY_OF_MONTH, calDateA.get(Calendar.DAY_OF_MONTH)+1);
        Date tomorrow = calDateA.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String s1 = format.format(tomorrow);
        String s2 = format.format(compDate);
        return s1.equals(s2);
    }

    /**
     * 是否是昨天
     * @param compDate
     * @return
     */
    public static boolean isYesterday(Date compDate) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(getCurrentDate());
        // Day 0 normalizes to the last day of the previous month: from 1 March 2018 this gives 28
        // February 2018.
        calDateA.set(Calendar.DAY_OF_MONTH, calDateA.get(Calendar.DAY_OF_MONTH)-1);
        Date yesterday = calDateA.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String s1 = format.format(yesterday);
        String s2 = format.format(compDate);
        return s1.equals(s2);
    }

    /**
     * 是否是前天
     * @param compDate
     * @return
     */
    public static boolean isTheDayBeforeYesterday(Date compDate) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(getCurrentDate());
        // Day -1 normalizes back across the month boundary: from 1 March 2018 this gives 27
        // February 2018.
        calDateA.set(Calendar.DAY_OF_MONTH, calDateA.get(Calendar.DAY_OF_MONTH)-2);
        Date theDayBeforeYesterday = calDateA.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String s1 = format.format(theDayBeforeYesterday);
        String s2 = format.format(compDate);
        return s1.equals(s2);
    }
    /**
     * 聊天时间格式化
     * @param context
     * @param compDate
     * @return
     */
    public static String getChatTime(Context context, Date compDate) {
        String result;
        // Checks go from today backward. A date in the last three days gets a localized day word
        // plus HH:mm, for example today's string followed by "09:05". Older or future dates use
        // the date_pattern1 resource as the whole pattern.
        if (isToday(compDate)) {//今天
            result = context.getString(R.string.today) + formatDate(compDate, "HH:mm");
        } else if (isYesterday(compDate)) {//昨天
            result = context.getString(R.string.yesterday) + formatDate(compDate, "HH:mm");
        } else if (isTheDayBeforeYesterday(compDate)) {//前天
            result = context.getString(R.string.day_before_yesterday) + formatDate(compDate, "HH:mm");
        } else {
            result = formatDate(compDate, context.getString(R.string.date_pattern1));
        }
        return result;
    }

    /**
     * 活动日期显示格式化
     * @param context
     * @param compDate
     * @return
     */
    public static String getEventDay(Context context, Date compDate) {
        String result;
        // Unlike getChatTime, this also recognizes tomorrow, and it shows no time of day.
        if (isToday(compDate)) {//今天
            result = context.getString(R.string.today);
        } else if (isYesterday(compDate)) {//昨天
            result = context.getString(R.string.yesterday);
        } else if (isTomorrow(compDate)) {//明天
            result = context.getString(R.string.tomorrow);
        } else {
            result = formatDate(compDate, context.getString(R.string.date_pattern2));
        }
        return result;

    }

    /**
     * 秒转换成分钟-秒
     * @param seconds
     * @return
     */
    public static String secondsToMinutes(int seconds) {

        // For example, 125 gives "2:05", 600 gives "10:00", and 59 gives "59" with no minutes
        // part.
        int locMin = seconds / 60;
        int locSec = seconds % 60;

        if (locMin == 0) {
            return String.valueOf(locSec);
        }

        return locMin + ":" + (locSec < 10 ? "0" : "") + locSec;
    }

    /**
     * 对yyyyMMdd格式的日期加减年、月、日，解析失败时返回空串
     *
     * @param date
     * @param yearNum
     * @param monthNum
     * @param dateNum
     * @return
     */
    public static String calDate(String date, int yearNum, int monthNum, int dateNum) {
        String returnValue = "";
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            // Months are added first, then years, then days, and the order matters at month ends.
            // "20200131" plus one month and one day goes Jan 31 → Feb 29 → Mar 1, giving
            // "20200301".
            cal.setTime(sd.parse(date));
            cal.add(Calendar.MONTH, monthNum);
            cal.add(Calendar.YEAR, yearNum);
            cal.add(Calendar.DATE, dateNum);

            returnValue = sd.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static Date getFirstDayOfYear(int year) {
        Date currYearFirst;
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so setting only the year gives 1 January 00:00:00.000 in the
        // default time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        currYearFirst = calendar.getTime();
        return currYearFirst;
    }

    public static Date getLastDayOfYear(int year) {
        Date currYearLast;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // roll wraps within the year without changing YEAR, so the time stays 00:00 and a leap
        // year lands on day 366.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);// 在本年内回滚1天即為本年最後一天
        currYearLast = calendar.getTime();
        return currYearLast;
    }

    @SuppressLint("NewApi")
    public static Date getCurrentDate() {
        String status;
        // Before API 17 (JELLY_BEAN_MR1) the automatic-time setting is read from Settings.System,
        // and from then on from Settings.Global.
        if (DeviceUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            status = Settings.Global.getString(App.getInstance().getContentResolver(), Settings.Global.AUTO_TIME);
        } else {
            status = Settings.System.getString(App.getInstance().getContentResolver(), Settings.System.AUTO_TIME);
        }
        // Both branches build new Date(), so the value of the setting read above does not change
        // the result.
        return ("1".equals(status)) ? new Date() : new Date();
    }

    //获取本地时间
    public static Date getLocalDate() {
        return new Date();
    }

}
