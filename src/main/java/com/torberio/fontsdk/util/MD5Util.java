package com.torberio.fontsdk.util;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * MD5 of the string in UTF-8 as 32 lower-case hex digits; null counts as ""
	 */
	public static String getMD5Pass(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
