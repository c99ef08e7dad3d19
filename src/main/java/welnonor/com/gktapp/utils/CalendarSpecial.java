/*
 * Works with calendar dates held as "yyyy-MM-dd" strings. It offers day offsets, next day and next
 * month, day-of-week and week-of-year numbers, days in a month, comparisons against today, and one
 * conversion from a Chinese year/month/day pattern to a dashed one. Most methods parse and format
 * through the shared sdf field. The calendar field is filled once in the constructor, so the
 * methods that read it use the moment the instance was created. Methods that catch a
 * ParseException print it and return "" or false (0 in getweekOfYearPos) instead of throwing.
 */
package welnonor.com.gktapp.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取日历工具类
 */
@SuppressLint("SimpleDateFormat")
public class CalendarSpecial {
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set only in the constructor and never updated. For the singleton from get(), it holds the
     * date of the first get() call, so a long-lived process keeps reporting that day.
     */
    private Calendar calendar;
    private static CalendarSpecial cal;

    /**
     * Created lazily, and synchronized so that two threads making the first call share one
     * instance. The constructor is public, so callers can still build separate instances with
     * their own captured date.
     */
    public static synchronized CalendarSpecial get() {
        if (cal == null) {
            cal = new CalendarSpecial();
        }
        return cal;
    }

    public CalendarSpecial() {
        calendar = Calendar.getInstance();
    }

    public int getCurrentDayOfWeek(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result is 0 to 6; a Wednesday
        // gives 4 - 1 = 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return w;
    }

    public String getLastData(int n) {
        String newD = "";
        try {
            Date beginDate = new Date();
            Calendar date = Calendar.getInstance();
            date.setTime(beginDate);
            // The default lenient Calendar normalises an out-of-range day: day 3 with n = 5 sets
            // day -2, which rolls back into the previous month. A negative n moves forward.
            date.set(Calendar.DATE, date.get(Calendar.DATE) - n);
            // The format-then-parse round trip drops the time of day, so only the date part is
            // formatted.
            Date endDate = sdf.parse(sdf.format(date.getTime()));
            newD = sdf.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newD;
    }

    public String getLastData(String dateStr, int n) {

        try {
            String newD = "";
            // Null or empty input returns "" without parsing, and unparsable input also returns
            // "".
            if (dateStr == null || "".equals(dateStr)) {
                return newD;
            }
            Date beginDate = sdf.parse(dateStr);
            Calendar date = Calendar.getInstance();
            date.setTime(beginDate);
            date.set(Calendar.DATE, date.get(Calendar.DATE) - n);
            Date endDate = sdf.parse(sdf.format(date.getTime()));
            newD = sdf.format(endDate);
            return newD;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String transChineseDate(String dateStr) {
        try {
            String newD = "";
            if (dateStr == null || "".equals(dateStr)) {
                return newD;
            }

            // The input must match this pattern in full, including the time, or the parse fails
            // and "" is returned.
            SimpleDateFormat msdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            Date d = msdf.parse(dateStr);

            SimpleDateFormat resultsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            newD = resultsdf.format(d);
            return newD;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getCurrentMinutes() {
        String info = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Returns the current clock time, not the captured one, as zero-padded 24-hour HH:mm, so
        // 9:05 gives "09:05".
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public String getTodayData() {
        // MONTH is zero-based, hence the + 1. Fields are not zero-padded, so the ninth of March
        // gives year-3-9, unlike the sdf output.
        String info = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
        return info;
    }

    /**
     * 判断日期和当前日期的差值
     *
     * @param choose
     * @return
     */
    public boolean isNotToday(String choose) {
        boolean reau = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {

            // Formatting and reparsing truncates now to midnight, so only calendar days are
            // compared. A different day is at least one whole day away, which gives a quotient of
            // 1 or more and true.
            Date tdate = sdf.parse(sdf.format(new Date()));
            Date chooseD = sdf.parse(choose);
            if (Math.abs((tdate.getTime() - chooseD.getTime()) / (1000 * 3600 * 24)) > 0) {
                reau = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reau;
    }

    /**
     * 检查输入日期与当前日期的对比
     *
     * @param dateTime
     * @return
     */
    public boolean isOutCurrentDay(String dateTime) {
        boolean reau = false;
        try {

            Date tdate = sdf.parse(sdf.format(new Date()));
            Date chooseD = sdf.parse(dateTime);
            // The difference is signed: true only when dateTime is at least one day after today,
            // and false for today or any earlier day.
            if ((chooseD.getTime() - tdate.getTime()) / (1000 * 3600 * 24) > 0) {
                reau = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reau;
    }

    // 所选日期的18点是否晚于当前时间
    public boolean isOutCurrentSixMinutes(String dateTime) {
        boolean reau = false;
        try {
            SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The millisecond difference is divided by 60000 and truncated, so 18:00 must be at
            // least one full minute after now. At 17:59:30 the gap is 30 s, which gives 0 and
            // false.
            String dateTimeStr = dateTime + " 18:00:00";
            Date tdate = msdf.parse(msdf.format(new Date()));
            Date chooseD = msdf.parse(dateTimeStr);
            if ((chooseD.getTime() - tdate.getTime()) / (1000 * 60) > 0) {
                reau = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reau;
    }

    /**
     * 检查时间比较
     *
     * @param currentDate
     * @param toDate
     * @return
     */
    public boolean isOutCurrentDay(String currentDate, String toDate) {
        boolean reau = false;
        try {
            Date currentdate = sdf.parse(currentDate);
            Date chooseD = sdf.parse(toDate);
            // Same signed rule with an explicit base: true only when toDate is at least one day
            // after currentDate.
            if ((chooseD.getTime() - currentdate.getTime()) / (1000 * 3600 * 24) > 0) {
                reau = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reau;
    }

    /**
     * 判断闰年
     *
     * @param year
     * @return
     */
    private static boolean isLeapYear(int year) {
        // Gregorian rule: a year divisible by 100 is leap only if it is also divisible by 400, and
        // any other year is leap when divisible by 4.
        return ((year % 100 == 0) && (year % 400 == 0)) || ((year % 100 != 0) && (year % 4 == 0));
    }

    /**
     * 确定某月份的天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getDaysOfMonth(int year, int month) {
        int days = 0;
        // month is 1-based (1 to 12). Any other value matches no case and returns 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                days = isLeapYear(year) ? 29 : 28;
                break;
        }
        return days;
    }

    /**
     * 获取第二天
     *
     * @param today
     * @return
     */
    public String getNextDayStr(String today) {
        String nextStr = "";
        try {
            Date todayTime = sdf.parse(today);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todayTime);
            // Lenient rollover carries the last day of a month into the first of the next, and the
            // last day of a year into the next year.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);/*
                                                                                          * 取得下一天
																						  */

            Date nextDate = calendar.getTime();
            nextStr = sdf.format(nextDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextStr;
    }

    /**
     * 获取下个月
     *
     * @param month
     * @return
     */
    public String getNextMonthStr(String month) {
        String nextStr = "";
        try {
            Date monthTime = sdf.parse(month);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(monthTime);
            // The day of month is kept and December rolls into January of the next year. A day
            // past the next month's length overflows into the month after it.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);/*
                                                                            * 取得下个月
																			*/

            Date nextDate = calendar.getTime();
            nextStr = sdf.format(nextDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextStr;
    }

    /**
     * 获取今年的数组
     *
     * @return
     */
    public String[] getWeeksInYear() {
        int year = calendar.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year + 1);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);

        // With d = DAY_OF_WEEK (1 Sunday to 7 Saturday), stepping back d + 5 days always lands on
        // a Monday 6 to 12 days before January 1. A Sunday goes back 6 days and a Saturday goes
        // back 12.
        cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) + 5));
        // The array length is that Monday's WEEK_OF_YEAR, which depends on the Calendar's locale
        // week settings.
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        String[] entries = new String[week];
        int noOut = 0;
        // The loop walks back one week per step while the index falls, so entries end up in
        // ascending date order.
        for (int i = entries.length - 1; i >= 0; i--) {
            // Monday + 4 days is that week's Friday. The week is kept when its Friday is not after
            // today.
            if (!isOutCurrentDay(getLastData(sdf.format(cal.getTime()), -4))) {// 大于当前周全部满足
                entries[i] = sdf.format(cal.getTime());
                noOut++;
            }
            cal.add(Calendar.WEEK_OF_YEAR, -1);
        }
        // Once one Friday is not after today, every earlier one passes too, so the kept entries
        // fill indexes 0 to noOut - 1 and copying the first noOut keeps them all.
        String[] noOutDate = new String[noOut];
        for (int i = 0; i < noOutDate.length; i++) {
            noOutDate[i] = entries[i];
        }
        return noOutDate;
    }

    /**
     * 获取当前一周的基准时间
     *
     * @return
     */
    public int getweekOfYearPos() {
        Date tdate = null;
        int positionWeek = 0;
        try {
            // Built from the captured calendar, with an unpadded month and day. SimpleDateFormat
            // accepts single digits when it parses.
            String todayTime = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH);
            tdate = sdf.parse(todayTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);// 设置周一为每周的第一天，默认是星期天
            calendar.setTime(tdate);

            // With Monday as the first day, the number also depends on the locale's
            // minimal-days-in-first-week setting.
            positionWeek = calendar.get(Calendar.WEEK_OF_YEAR);// 获取当前日期是所在年的第几周
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return positionWeek;
    }

}
