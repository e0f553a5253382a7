/*
 * Converts between Date and text in one fixed pattern with milliseconds and a numeric zone offset,
 * formatting in UTC.
 */
package de.solnebex.dranevan;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateParser {

    /**
     * In UTC the Z field writes the offset as +0000.
     */
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");

    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        DateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(utc);
        return sdf.format(date);
    }

    public static Date stringToDate(String dateString) {
        try {
            DateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(utc);
            // Text with another offset is read by that offset; unparseable text and null input
            // both yield null.
            return sdf.parse(dateString);
        } catch (ParseException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }

    }
}
