/*
 * Reports whether external storage is mounted by comparing the platform's storage state with
 * MEDIA_MOUNTED.
 */
package com.torberio.fontsdk.util;

import android.os.Environment;

public class SDCardUtils {
	/**
	 * Whether external storage is mounted
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
