/*
 * Gives singleton access to the private "config" SharedPreferences file, storing strings, ints and
 * booleans by key. getInstance must be called before the other methods, since they all read the
 * shared instance's sp field. WXEntryActivity writes its login values into this same file
 * directly, so readers here see them.
 */
package com.bellenor.fitness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 用来保存配置信息,为单例 
 * @ClassName: PlanSharedPref
 *
 */
public class PlanSharedPref {
	public static final String spKey ="config";
	private SharedPreferences sp;
	private static PlanSharedPref instance;
	private PlanSharedPref(){
	}
	
	public static PlanSharedPref getInstance(Context ctx){
		if(instance == null){
			instance = new PlanSharedPref();
		}
		// Reassigned on every call, so the instance uses the context passed most recently.
		instance.sp = ctx.getSharedPreferences(spKey, Context.MODE_PRIVATE);
		return instance;
	}
	
	public void saveValue(String key, String value) {
		SharedPreferences.Editor editor = instance.sp.edit();
        editor.putString(key, value);
        editor.commit();
	}
	
	public void saveValue(String key, int value) {
		SharedPreferences.Editor editor = instance.sp.edit();
        editor.putInt(key, value);
        editor.commit();
	}
	
	public void saveValue(String key, boolean value) {
		SharedPreferences.Editor editor = instance.sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
	}
	
	public String readString(String key) {
		// A missing key gives null here, 0 from readInt and false from readBoolean.
		return instance.sp.getString(key, null);
	}
	
	public int readInt(String key) {
		return instance.sp.getInt(key, 0);
	}
	
	public boolean readBoolean(String key) {
		return instance.sp.getBoolean(key,false);
	}
}
