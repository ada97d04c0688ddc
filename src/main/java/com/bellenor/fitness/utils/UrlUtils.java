package com.bellenor.fitness.utils;

import android.text.TextUtils;

/**
 * 
 * 用来处理url的工具类
 * @ClassName: UrlUtils
 *
 */
public class UrlUtils {
	/**
	 * 返回url所对应的文件名字，如果url为空就返回null
	 */
	public static String getFileName(String url) {
		String fileName = null;
		if(TextUtils.isEmpty(url)) 
			return fileName;
		int idx = url.lastIndexOf("/");
		fileName = url.substring(idx+1);	
		return fileName;
	}
}
