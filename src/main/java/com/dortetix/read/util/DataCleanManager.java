/*
 * Adds up the bytes of a folder tree, formats a byte count as Byte, KB, MB or GB with two
 * decimals, and deletes a tree depth first.
 */
package com.dortetix.read.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/** 目录（含子目录）的总字节数 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles is null for a plain file or for a missing or unreadable path. A file gives its
		// length and anything else gives 0.
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** 格式化大小，0 为 "0.0Byte" */
	public static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1) {
			// Below 1024 the raw double is printed, so 512 gives "512.0Byte".
			return size + "Byte";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			// Each unit is 1024 of the one below, rounded half up, so 1536 bytes gives "1.50KB".
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}

	/** 删目录下的文件，deleteThisPath 时连目录一起删 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Every child, folders included, is removed, because the recursion always passes
				// true.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// The top path survives only when it is a directory and deleteThisPath is false; a plain
		// file is always deleted.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}
}
