/*
 * URL helpers for server prefix substitution and file-name extraction.
 */
package com.bellenor.fitness.utils;

import android.text.TextUtils;

/**
 * 
 * 用来处理url的工具类
 * @ClassName: UrlUtils
 *
 */
public class UrlUtils {
	/** 服务器地址设置（系统属性 bellenor.server），未设置时使用代码中的地址 */
	public static final String SERVER_SETTING = "bellenor.server";

	/**
	 * 把代码中写定的服务器地址（以及微信统一下单地址）换成设置的服务器地址
	 */
	public static String server(String url) {
		String base = System.getProperty(SERVER_SETTING);
		if (TextUtils.isEmpty(base) || url == null)
			return url;
		// Only a leading match of either prefix is replaced; the property value is used as a regex
		// replacement, so a dollar sign or backslash in it is treated specially.
		return url.replaceFirst("^(https://203\\.0\\.113\\.10|https://api\\.mch\\.weixin\\.qq\\.com)", base);
	}

	/**
	 * 返回url所对应的文件名字，如果url为空就返回null
	 */
	public static String getFileName(String url) {
		String fileName = null;
		if(TextUtils.isEmpty(url)) 
			return fileName;
		// "a/b.mp4" gives idx 1 and "b.mp4"; with no slash idx is -1 and the whole URL is
		// returned.
		int idx = url.lastIndexOf("/");
		fileName = url.substring(idx+1);	
		return fileName;
	}
}
