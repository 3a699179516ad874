/*
 * Turns epoch-millisecond timestamps into display strings for a given Context, using either the
 * locale's medium date form or a weekday-plus-date form.
 */
package app.medicalid.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

public class Date {

    public static String formatMediumDate(Context context, long timestamp) {
        return DateFormat.getMediumDateFormat(context).format(new java.util.Date(timestamp));
    }

    /**
     * The flags ask for an abbreviated weekday, the date and the year; no time of day is
     * requested.
     */
    public static String formatDateTime(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_ABBREV_WEEKDAY);
    }
}
