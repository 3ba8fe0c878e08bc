/*
 * Checks that external storage is mounted and makes sure a directory exists.
 */
package com.dortetix.read.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡与目录
 */
public class FileUtil {

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 建目录（已有则不动） */
	public static boolean createSaveDir(String dir) {
		File file = new File(dir);
		// True when the directory already exists or is created with its parents; false when a file
		// holds the path or creation fails.
		return file.isDirectory() || file.mkdirs();
	}
}
