package com.torberio.fontsdk.util;

import android.os.Environment;

public class SDCardUtils {
	/**
	 * 外部存储是否可用
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
