/*
 * Filter for the book import browser that drops hidden entries and keeps folders and names ending
 * in .txt, ignoring case.
 */
package com.dortetix.read.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 导入书籍：只列出目录和 .txt 文件（不含隐藏的）
 */
public class BroswerFileFliter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".txt");
	}
}
