package com.torberio.fontsdk.util;

import android.content.Context;
import android.provider.Settings;

public class CommonUtils {
	/**
	 * The device id (ANDROID_ID), "" when there is none
	 */
	public static String getDuis(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
