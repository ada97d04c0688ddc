/*
 * Error code, token and user fields, flat rather than nested as in LoginBean.
 */
package com.bellenor.fitness.bean;

/**
 * User/weixinLogin answer.
 */
public class WeixinLoginBean {

	public int errno;
	public String xtoken;
	public int uid;
	public String nicker;
	public String header;

}
