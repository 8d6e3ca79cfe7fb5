/*
 * Static helpers that convert between epoch milliseconds, Calendar and Date objects, formatted
 * strings and year/month/day fields. Most of them work in the default time zone and locale, but
 * getTimeOfDayInMillis, getTimeOfMillis, getYMDOfMillis and getTimeStampOfYMD use UTC, so values
 * should be paired only with helpers of the same zone. Months are zero-based in the UTC field
 * helpers but one-based in firstDayOfWeek and maxDayOfMonth.
 */
package com.dradazo.gbrowser.Utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
	final static String TAG = DateTimeUtils.class.getSimpleName();
	/**
	 * Setting and reading the calendar's millis returns time.getTime() unchanged.
	 */
	public static long convertTime2Millis(Time time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time.getTime());
		return calendar.getTimeInMillis();
	}

	/**
	 * A new SimpleDateFormat is built on each call, so no formatter is shared between threads; a
	 * malformed pattern throws IllegalArgumentException.
	 */
	public static String getCurrentTimeByFormat(String pattern){
		SimpleDateFormat formatConverter = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		return formatConverter.format(calendar.getTime());
	}

	public static String getTimeStrByFormat(long lMills, String pattern){
		SimpleDateFormat formatConverter = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lMills);
		return formatConverter.format(calendar.getTime());
	}

	public static int getHourOfMillis(long millis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinOfMillis(long millis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.MINUTE);
	}

	public static Date convertMillisToDate(long millis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.getTime();
	}

	public static Calendar converMillisToCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	public static String getYyyyMMdd(){
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(calendar.getTime());
	}

	/**
	 * Follows the device's 12/24-hour setting; 14:05 formats as "02:05 PM" in 12-hour mode and as
	 * "14:05" in 24-hour mode.
	 */
	public static String date2StringAgainstSystemFormat(Context context, Date date){
		SimpleDateFormat formatConverter = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
		SimpleDateFormat formatConverter24 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		boolean is24HourFormat = DateFormat.is24HourFormat(context);
		String dateStr = formatConverter.format(date);
		if (is24HourFormat){
			dateStr = formatConverter24.format(date);
		}
		return dateStr;
	}

	public static String date2StringAgainstSystemFormat(Context context, long millis){
		Date date = convertMillisToDate(millis);

		return date2StringAgainstSystemFormat(context, date);
	}

	/**
	 * Returns the date as element 0 and the 24-hour time as element 1, both in the default zone.
	 */
	public static String[] dateString(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		String strDate = dateFormat.format(date);
		String strTime = timeFormat.format(date);
		return new String[] {strDate, strTime};
	}

	// elapsed millis since midnight (UTC)
	public static long getTimeOfDayInMillis() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The 60L and 1000L literals keep the arithmetic in long. For example, 01:02:03.004 gives
		// ((1*60+2)*60+3)*1000+4 = 3723004.
		long tod = (((calendar.get(Calendar.HOUR_OF_DAY) * 60L)	+ calendar.get(Calendar.MINUTE))
				* 60L + calendar.get(Calendar.SECOND))
				* 1000L + calendar.get(Calendar.MILLISECOND);

		return tod;
	}

	public static long getCurrentTimeStamp(){
		return Calendar.getInstance().getTimeInMillis();
	}

	public static java.sql.Date getCurrentDate(){
		return new java.sql.Date(getCurrentTimeStamp());
	}
	/**
	 * key is a Calendar field constant, such as Calendar.HOUR_OF_DAY, read in UTC.
	 */
	public static int getTimeOfMillis(long millis, int key) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(millis);
		return c.get(key);
	}

	/**
	 * Returns {year, month, day of month} in UTC, with January as 0, the same form that
	 * getTimeStampOfYMD accepts.
	 */
	public static int[] getYMDOfMillis(long millis) {
		int[] ret = new int[3];
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(millis);
		ret[0] = c.get(Calendar.YEAR);
		ret[1] = c.get(Calendar.MONTH);
		ret[2] = c.get(Calendar.DATE);
		return ret;
	}
	public static String[] getDateString(long ts){
		return dateString(convertMillisToDate(ts));
	}

	/**
	 * clear() zeroes the time fields, so the result is UTC midnight. m is zero-based and the
	 * lenient calendar rolls over, so m=12 becomes January of the next year. For example, (1970,
	 * 0, 2) gives 86400000.
	 */
	public static long getTimeStampOfYMD(int y, int m, int d) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(Calendar.YEAR, y);
		c.set(Calendar.MONTH, m);
		c.set(Calendar.DATE, d);
		return c.getTimeInMillis();
	}

	/**
	 * Parses in the default zone, giving local midnight, and returns -1 for null or unparseable
	 * input. parse can stop early, so text after a valid date prefix is ignored.
	 */
	public static long convertDateStrToMillis(String strDate){
		long millis = -1L;
		if (strDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date parsedDate = formatter.parse(strDate);
				millis = parsedDate.getTime();
			} catch (ParseException e) {
				Log.d(TAG, "convertDateStrToMillis.Exception:" + Utils.printStackTrace(e));
			}
		}

		return millis;
	}

	/**
	 * month is one-based and is shifted to Calendar's zero-based form. Fixing the day to 1 makes
	 * the result the weekday of the first of the month, as Calendar.DAY_OF_WEEK (Sunday 1 to
	 * Saturday 7). Out-of-range input is logged and returns -1.
	 */
	public static int firstDayOfWeek(int year, int month){
		int day = -1;
		try {
			if (year < 1900 || year > 2100) {
				throw new NumberFormatException("year not in range");
			}
			if (month < 1 || month > 12) {
				throw new NumberFormatException("year not in range");
			}
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month-1);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			day = calendar.get(Calendar.DAY_OF_WEEK);

		} catch (Exception e) {
			Log.d(TAG, "fistDayOfWeek.Exception:" + Utils.printStackTrace(e));
		}
		return day;
	}

	/**
	 * Unlike firstDayOfWeek, out-of-range input throws instead of returning -1. Day 1 is set so
	 * the current day of month cannot roll the calendar into the next month; for example, (2000,
	 * 2) returns 29.
	 */
	public static int maxDayOfMonth(int year, int month){
		if (year < 1900 || year > 2100) {
			throw new NumberFormatException("year not in range");
		}
		if (month < 1 || month > 12) {
			throw new NumberFormatException("year not in range");
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH,1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

}
