/*
 * Makes lowercase hex MD5 digests of UTF-8 text, which the password and token helpers use
 * unchanged. Also reads the Wi-Fi MAC address and checks whether the active network is Wi-Fi.
 */
package com.dortetix.read.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.security.MessageDigest;

/**
 * 签名用的 MD5、令牌变换和网络状态
 */
public class CommonUtil {

	/**
	 * UTF-8 字节的 MD5，小写十六进制
	 */
	public static String md5Interface(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first, so a 16-byte digest becomes
				// 32 characters. The 0xf mask keeps the sign extension of negative bytes out.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding come back as an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 密码的 MD5
	 */
	public static String md5Pwd(String pwd) {
		return md5Interface(pwd);
	}

	/**
	 * 参与签名的令牌：令牌的 MD5（服务器用同样的变换校验签名）
	 */
	public static String cryptToken(String token) {
		return md5Interface(token);
	}

	/**
	 * 无线网卡的 MAC 地址，取不到时为 ""
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A null connection info and a null MAC both map to "".
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static boolean isWIFIConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, when it is not connected, or when it is
		// not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
