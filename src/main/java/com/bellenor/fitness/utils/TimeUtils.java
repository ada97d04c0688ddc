package com.bellenor.fitness.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * A time in milliseconds in the given format.
	 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String getTime(long timeInMillis) {
		return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
	}

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(getCurrentTimeInLong(), dateFormat);
	}

	/**
	 * Whole calendar days from the day of beginMillis to the day of endMillis: both are cut to
	 * their date first, so the same day gives 0 and yesterday 23:00 to today 01:00 gives 1.
	 */
	public static long TimeDiffDay(long beginMillis, long endMillis) throws ParseException {
		long begin = DATE_FORMAT_DATE.parse(getTime(beginMillis, DATE_FORMAT_DATE)).getTime();
		long end = DATE_FORMAT_DATE.parse(getTime(endMillis, DATE_FORMAT_DATE)).getTime();
		return (end - begin) / (24 * 60 * 60 * 1000L);
	}
}
