package com.bellenor.fitness.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * A time in seconds as a "yyyy-MM-dd" date.
	 */
	public static String timeToString(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}
}
