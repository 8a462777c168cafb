/*
 * Turns the current time or a given epoch-millisecond value into strings chosen by a short format
 * key. It also parses "yyyy-MM-dd" and "HH:mm:ss" strings back into epoch milliseconds in the
 * device's default time zone. One string route follows the device's locale settings through
 * Android's DateFormat; the other uses fixed patterns held in lazily built static formatters.
 * isNowAfter joins both sides by splitting today's date string from GpdUtils and comparing it
 * field by field with a parsed date.
 */
package com.selbetix.sdk.util.impl;

import android.content.Context;

import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UtilTime {
    private static final String TAG = "UtilTime";
    private static final boolean DEBUG = true;

    /**
     * Cached formatters, one per fixed pattern in getUTCString; each stays null until its key is
     * first requested and is reused after that.
     */
    private static SimpleDateFormat mFmtDateTimeFull = null;
    private static SimpleDateFormat mFmtDateTimeFullCn = null;

    private static SimpleDateFormat mFmtDateTime = null;
    private static SimpleDateFormat mFmtDateTimeHash = null;
    private static SimpleDateFormat mFmtDate = null;
    private static SimpleDateFormat mFmtTime = null;

    /**
     * Get now date/time string with local timezone
     *
     * @param context
     * @param format
     *            Support formats: date,time,full,date_time,date#time
     * @return the now time string with local timezone
     */
    public static String getNowString(Context context, String format) {
        // The date and time parts come from the user's locale settings, so their shape varies by
        // device; the key only picks how they are joined.
        Date ti = Calendar.getInstance().getTime();
        DateFormat shortDateFmt = android.text.format.DateFormat
                .getDateFormat(context);
        String strNowDate = shortDateFmt.format(ti);
        String strNowTime = android.text.format.DateFormat
                .getTimeFormat(context).format(ti);
        // Only the joined keys use this copy: a time shown as "14:05" becomes "14.05", so
        // "date_time" yields the date, an underscore and "14.05".
        String strDotNowTime = strNowTime.replace(":", ".");

        if (format.equals("date")) {
            return strNowDate;
        } else if (format.equals("time")) {
            return strNowTime;
        } else if (format.equals("full")) {
            return strNowDate + " " + strNowTime;
        } else if (format.equals("date_time")) {
            return strNowDate + "_" + strDotNowTime;
        } else if (format.equals("date#time")) {
            return strNowDate + "#" + strDotNowTime;
        } else {
            // Any other key, including a differently cased one, yields an empty string; a null key
            // throws NullPointerException at the first equals.
            return "";
        }
    }

    /**
     * getNowString
     *
     * @param format 如：date,time,full,full_cn
     */
    public static String getNowString(String format) {
        // Delegates to the fixed-pattern route, so the keys here are those of getUTCString, not
        // the locale-dependent ones of the Context overload.
        return getUTCString(System.currentTimeMillis(), format);
    }

    /**
     * Formats epoch milliseconds with the pattern picked by the key, and returns the empty string
     * for an unmatched key. The long is boxed and accepted because DateFormat.format(Object)
     * treats a Number as milliseconds.
     */
    public static String getUTCString(long utc, String format) {
        String strTime = "";
        if (format.equals("full")) {
            if (mFmtDateTimeFull == null) {
                mFmtDateTimeFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            // The zone is set again on every call, so a change to the default zone made after the
            // formatter was cached still shows up in the output.
            mFmtDateTimeFull.setTimeZone(TimeZone.getDefault());
            strTime = mFmtDateTimeFull.format(utc);
        } else if (format.equals("full_cn")) {
            if (mFmtDateTimeFullCn == null) {
                mFmtDateTimeFullCn = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            }
            mFmtDateTimeFullCn.setTimeZone(TimeZone.getDefault());
            strTime = mFmtDateTimeFullCn.format(utc);

        } else if (format.equals("date_time")) {
            if (mFmtDateTime == null) {
                mFmtDateTime = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
            }
            mFmtDateTime.setTimeZone(TimeZone.getDefault());
            strTime = mFmtDateTime.format(utc);
        } else if (format.equals("date#time")) {
            if (mFmtDateTimeHash == null) {
                mFmtDateTimeHash = new SimpleDateFormat("yyyy-MM-dd#HH.mm.ss");
            }
            mFmtDateTimeHash.setTimeZone(TimeZone.getDefault());
            strTime = mFmtDateTimeHash.format(utc);
        } else if (format.equals("date")) {
            if (mFmtDate == null) {
                mFmtDate = new SimpleDateFormat("yyyy-MM-dd");
            }
            mFmtDate.setTimeZone(TimeZone.getDefault());
            strTime = mFmtDate.format(utc);
        } else if (format.equals("time")) {
            if (mFmtTime == null) {
                mFmtTime = new SimpleDateFormat("HH:mm:ss");
            }
            mFmtTime.setTimeZone(TimeZone.getDefault());
            strTime = mFmtTime.format(utc);
        }
        return strTime;
    }

    /**
     * getTimeInUTCFromTimeStr Description: return time in UTC timezone from time string of current local timezone; "HH:MM:SS"
     */
    public static long getTimeInUTCFromTimeStr(String strTime) {
        // Expects exactly three colon-separated integers; fewer parts throw
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        String[] atime = strTime.split(":");
        int hour = Integer.parseInt(atime[0]);
        int min = Integer.parseInt(atime[1]);
        int sec = Integer.parseInt(atime[2]);
        // Starting from now keeps today's date, so "08:30:00" gives today at 08:30:00.000 local
        // time. Calendar is lenient by default, so "25:00:00" rolls over to 01:00 the next day.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, min);
        now.set(Calendar.SECOND, sec);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    /**
     * getTimeInUTCFromDateStr Description: return time in UTC timezone from date string of current local timezone; "yyyy-MM-dd"
     */
    public static long getTimeInUTCFromDateStr(String strDate) {
        String[] dateArray = strDate.split("-");
        int year = Integer.parseInt(dateArray[0]);
        int month = Integer.parseInt(dateArray[1]);
        int day = Integer.parseInt(dateArray[2]);

        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, year);
        // Calendar months count from zero, so month 3 in the string becomes index 2.
        now.set(Calendar.MONTH, month - 1);
        now.set(Calendar.DAY_OF_MONTH, day);

        // Hour, minute, second and millisecond keep their values from the moment of the call, so
        // two calls with the same string usually return different results.
        return now.getTimeInMillis();
    }

    /**
     * getTimeInUTCFromDateTimeStr Description: return time in UTC timezone from date and time string of current local timezone; "yyyy-MM-dd" "HH:MM:SS"
     */
    public static long getTimeInUTCFromDateTimeStr(String strDate, String strTime) {
        String[] dateArray = strDate.split("-");
        int year = Integer.parseInt(dateArray[0]);
        int month = Integer.parseInt(dateArray[1]);
        int day = Integer.parseInt(dateArray[2]);
        String[] atime = strTime.split(":");
        int hour = Integer.parseInt(atime[0]);
        int min = Integer.parseInt(atime[1]);
        int sec = Integer.parseInt(atime[2]);

        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, month - 1);
        now.set(Calendar.DAY_OF_MONTH, day);
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, min);
        now.set(Calendar.SECOND, sec);
        now.set(Calendar.MILLISECOND, 0);

        return now.getTimeInMillis();
    }

    /**
     * isNowAfter
     *
     * @param checkDateStr format: "yyyy-MM-dd"
     */
    public static boolean isNowAfter(String checkDateStr) {
        String[] checkDateArray = checkDateStr.split("-");
        int checkYear = Integer.parseInt(checkDateArray[0]);
        int checkMonth = Integer.parseInt(checkDateArray[1]);
        int checkDay = Integer.parseInt(checkDateArray[2]);

        // The current date string must also split on "-" into three integers, or the parsing below
        // throws.
        String nowStr = GpdUtils.getNowString("date");
        String[] nowDateArray = nowStr.split("-");
        int currYear = Integer.parseInt(nowDateArray[0]);
        int currMonth = Integer.parseInt(nowDateArray[1]);
        int currDay = Integer.parseInt(nowDateArray[2]);

        if (DEBUG) {
            Log.v(true, TAG, "now: " + currYear + "-" + currMonth + "-" + currDay);
            Log.v(true, TAG, "checkDate: " + checkYear + "-" + checkMonth + "-" + checkDay);
        }

        // Compares year, then month, then day; a later field is checked only when the earlier ones
        // are equal. A check date equal to today returns false, so the test is strictly after.
        // With the same year, now in month 6 and the check in month 5, it returns true without
        // looking at days.
        boolean isAfter = false;
        if (currYear > checkYear) {
            isAfter = true;
        } else if (currYear == checkYear) {
            if (currMonth > checkMonth) {
                isAfter = true;
            } else if (currMonth == checkMonth) {
                if (currDay > checkDay) {
                    isAfter = true;
                }
            }
        }

        if (DEBUG) {
            Log.v(true, TAG, "isNowAfter = " + isAfter);
        }

        return isAfter;
    }
}
