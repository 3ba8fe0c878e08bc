/*
 * Saves, deletes and clears compressed post images in a publish folder under the app cache, named
 * relative to SDPATH.
 */
package com.dortetix.read.util;

import android.graphics.Bitmap;

import com.dortetix.read.AppData;

import java.io.File;

/**
 * 发帖图片的压缩副本，放在缓存目录的 publish 下
 */
public class FileImageUtils {

	/**
	 * Resolved once when the class loads, so the application instance must already exist. The
	 * trailing slash lets names be appended directly.
	 */
	public static String SDPATH = new File(AppData.getApplicationInstance().getCacheDir(), "publish")
			.getPath() + "/";

	/** 存为 SDPATH + name + ".JPEG" */
	public static void saveBitmap(Bitmap bm, String name) {
		BitmapTool.saveBitmap(bm, SDPATH + name + ".JPEG");
	}

	public static void delFile(String fileName) {
		// fileName must include its extension, unlike saveBitmap, which appends ".JPEG".
		new File(SDPATH + fileName).delete();
	}

	/** 删掉 SDPATH 下所有文件 */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
