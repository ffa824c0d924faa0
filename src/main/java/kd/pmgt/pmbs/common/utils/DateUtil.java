/*
 * Formats both dates with a pattern that ends at the chosen unit and compares the texts, so finer
 * parts are dropped.
 */
package kd.pmgt.pmbs.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compares dates only down to a unit, with the sign of compareTo.
 */
public class DateUtil {
    public static int compareByMonth(Date date1, Date date2) {
        return compare(date1, date2, "yyyyMM");
    }

    public static int compareByDay(Date date1, Date date2) {
        return compare(date1, date2, "yyyyMMdd");
    }

    public static int compareByHour(Date date1, Date date2) {
        return compare(date1, date2, "yyyyMMddHH");
    }

    private static int compare(Date date1, Date date2, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Digit strings of equal width sort as the dates do: 2026-01-01 00:00 and 2026-01-31 23:59
        // both give 202601, so the month comparison returns 0.
        return format.format(date1).compareTo(format.format(date2));
    }
}
