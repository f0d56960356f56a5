/*
 * Converts date-time strings with SimpleDateFormat between the "yyyy-MM-dd HH:mm:ss" pattern or a
 * given pattern, UTC, and the device's default time zone and locale. Each method builds new
 * formatters on every call and prints the stack trace and returns null when the input does not
 * parse.
 */
package com.pelbevio.falijedan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date format converter utility class.
 */
public class DateFormatter {

    /**
     * Reads the input as device-local time and writes it back in UTC with the same pattern,
     * because the time zone is switched only after parsing; in a zone at UTC+1, 12:00:00 becomes
     * 11:00:00 on the same day.
     */
    public static String convertToUtc(String inputDate) {

        String utcDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = format.parse(inputDate);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDate = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return utcDate;
    }

    /**
     * Works in the opposite direction: the input is read as UTC and written in desiredFormat using
     * the device's default zone and locale.
     */
    public static String formatUtcDate(String utcDate, String desiredFormat) {
        String parsedDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            SimpleDateFormat targetFormat = new SimpleDateFormat(desiredFormat, Locale.getDefault());
            parsedDate = targetFormat.format(format.parse(utcDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    public static String reformatDate(String sourceDate, String sourceDateFormat, String targetDateFormat, boolean isUtc) {
        String parsedDate = null;
        SimpleDateFormat format = new SimpleDateFormat(sourceDateFormat);
        // Without isUtc the source is read in the device's default zone, so input and output share
        // a zone and only the layout changes.
        if(isUtc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        try {
            SimpleDateFormat targetFormat = new SimpleDateFormat(targetDateFormat, Locale.getDefault());
            parsedDate = targetFormat.format(format.parse(sourceDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }
}
