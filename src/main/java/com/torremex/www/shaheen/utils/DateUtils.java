/*
 * Converts server timestamp strings and epoch milliseconds into display text with a Locale built
 * from AppState.language, which must be set first because the Locale constructor rejects null. The
 * string methods accept a T or a space between date and time and return an empty string for null
 * input. They differ in fallback: the time formatters substitute the current time when parsing
 * fails, while toSlashDate returns the input.
 */
package com.torremex.www.shaheen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String formatTime(long milliSeconds) {

        Locale locale = new Locale(AppState.language);
        // Hour without a leading zero plus an AM/PM marker, so 14:05 shows as 2:05 PM with an
        // English locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", locale);

        return simpleDateFormat.format(new Date(milliSeconds));
    }

    public static String formatDateTime(String dateToFormat) {
        Locale locale = new Locale(AppState.language);
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", locale);
        if (dateToFormat != null) {
            // Turns ISO-style text into the space-separated pattern; the text is read in the
            // device's default time zone, and parse(String) ignores trailing text such as
            // fractional seconds.
            dateToFormat = dateToFormat.replace("T", " ");
            long milliSeconds = 0l;
            try {
                milliSeconds = originalDateFormat.parse(dateToFormat.trim()).getTime();
            } catch (ParseException e) {
                milliSeconds = System.currentTimeMillis();
            }
            return formatTime(milliSeconds);
        }
        return "";
    }

    public static String toSlashDate(String date) {
        Locale locale = new Locale(AppState.language);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);

        if (date != null) {
            // Only the date part survives: a value in yyyy-MM-ddTHH:mm:ss form comes back as
            // yyyy/MM/dd.
            date = date.replace("T", " ");
            try {
                Date dateObject = format.parse(date.trim());
                date = slashDateFormat.format(dateObject);
            } catch (ParseException e) {
                // Unparseable input is returned unchanged
            }
            return date;
        }
        return "";
    }

    public static String formatUtcAsLocal(String dateToFormat) {
        Locale locale = new Locale(AppState.language);
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", locale);
        // The text is UTC; formatTime shows it in the device's zone, with that zone's offset on
        // that date, half hours included.
        originalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (dateToFormat != null) {
            dateToFormat = dateToFormat.replace("T", " ");
            long milliSeconds = 0l;
            try {
                milliSeconds = originalDateFormat.parse(dateToFormat.trim()).getTime();
            } catch (ParseException e) {
                milliSeconds = System.currentTimeMillis();
            }
            return formatTime(milliSeconds);
        }
        return "";
    }

}
