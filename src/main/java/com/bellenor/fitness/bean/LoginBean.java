/*
 * Holds the error code, the session token and, in LoginData, the signed-in user's profile fields.
 */
package com.bellenor.fitness.bean;

/**
 * User/login and User/register answer.
 */
public class LoginBean {

	public int errno;
	public String xtoken;
	public LoginData data;

	public static class LoginData {
		public int uid;
		public String nicker;
		public String header;
		public String name;
		public String phone;
		public int gender;
	}

}
