/*
 * Holds the SDK's folder paths and the HTTP buffer size. The folders are plain static fields, so
 * FontCenter overwrites the font and cache folders from its Parameter.
 */
package com.torberio.fontsdk;

import android.os.Environment;

/**
 * SDK 用到的目录与常量。目录都以 "/" 结尾，使用处直接拼接文件名。
 * 字体目录与缓存目录可由 Parameter 与 FontCenter.setFolder_font 改写。
 */
public class Constant {
	/**
	 * Read once, when the class is loaded, from external storage.
	 */
	private static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	// 字体目录：.zip、.meta、-zh.ttf、-en.ttf
	public static String SDK_FONT_FOLDER = SDCARD + "/fontsdk/font/";
	// 字体管理器的字体目录
	public static String HIFONT_FONT_FOLDER = SDCARD + "/HiFont/font/";
	// 缓存目录：列表缓存与缩略图
	public static String FOLDER_CACHE = SDCARD + "/fontsdk/cache/";
	// 字体管理器安装包的保存目录
	public static String APP_DOWNLOAD_LOCAL = SDCARD + "/fontsdk/download/";

	/**
	 * 8 * 1024 = 8192 bytes.
	 */
	public static final int HTTP_SOCKET_BUFFER_SIZE = 8 * 1024;
}
