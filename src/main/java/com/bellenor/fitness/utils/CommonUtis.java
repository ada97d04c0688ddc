package com.bellenor.fitness.utils;

import java.security.MessageDigest;

public class CommonUtis {

	/**
	 * SHA-1 of the string's UTF-8 bytes as lowercase hex, e.g. for passwords sent to the server.
	 */
	public static String shaEncode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
