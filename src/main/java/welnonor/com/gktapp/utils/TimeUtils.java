/*
 * Two static formatters over the device clock in the default locale. Each call builds a fresh
 * SimpleDateFormat, so callers on different threads share no formatter state.
 */
package welnonor.com.gktapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Yesterday's date as "yyyy-MM-dd".
     */
    public static String getLastDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month and year, so on 1 March this gives the last day of
        // February, and on 1 January the last day of the previous year.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }
}
