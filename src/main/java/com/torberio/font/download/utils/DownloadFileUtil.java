package com.torberio.font.download.utils;

import java.io.File;
import java.io.IOException;

/**
 * Small file helpers for downloads: make sure a file and its parent folders exist, delete a file
 * by path if it is present, or test whether a path exists.
 */
public class DownloadFileUtil {
	/**
	 * 建好上级目录，文件不存在时建一个空文件
	 */
	public static void checkAndCreateFile(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The boolean results of mkdirs and createNewFile are not checked here.
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	public static void checkAndDelFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}
}
