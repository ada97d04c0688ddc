package com.bellenor.fitness.download;

/**
 * <br>Title: 错误代码</br>
 */
public class ErrorCode {
	/**IO错误*/
	public static final int IO_ERROR = 0x000;
	/**网络超时*/
	public static final int TIME_OUT = 0x001;
	/**地址错误*/
	public static final int ERROR_URL = 0x002;
	/**无网络*/
	public static final int NO_INTERNET = 0x003;
	/**内存不足*/
	public static final int NO_MEMORY = 0x004;
	/**无SD卡*/
	public static final int NO_SDCARD = 0x005;
	/**文件已存在*/
	public static final int FILE_IS_EXISTS = 0x006;
}
