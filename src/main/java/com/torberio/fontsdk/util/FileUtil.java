package com.torberio.fontsdk.util;

import com.torberio.fontsdk.bean.Font;

import java.io.File;

public class FileUtil {
	public static boolean delete(String folder, String fileName) {
		return delete(new File(folder, fileName).getPath());
	}

	/**
	 * Deletes the file; an empty path or a missing file counts as deleted
	 */
	public static boolean delete(String path) {
		if (path == null || "".equals(path)) {
			return true;
		}
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	/**
	 * A Font for a font file: the file name without its extension is its name and key
	 */
	public static Font getFontByFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		Font font = new Font();
		font.setFontKey(name);
		font.setFontName(name);
		font.setFontSize(file.length());
		font.setFontLocalPath(file.getAbsolutePath());
		font.setZhLocalPath(file.getAbsolutePath());
		return font;
	}
}
