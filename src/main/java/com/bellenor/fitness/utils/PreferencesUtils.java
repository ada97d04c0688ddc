package com.bellenor.fitness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in their own preferences file, apart from PlanSharedPref's "config".
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "plan_preferences";

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * false when the key is not set.
	 */
	public static boolean getBoolean(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}
}
