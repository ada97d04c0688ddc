package com.bellenor.fitness.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * MD5 of the bytes as lowercase hex; null if MD5 is not available.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
