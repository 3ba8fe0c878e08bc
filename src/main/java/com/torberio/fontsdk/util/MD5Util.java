package com.torberio.fontsdk.util;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * 字符串 UTF-8 编码的 MD5，32 位小写十六进制；null 当作空串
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
