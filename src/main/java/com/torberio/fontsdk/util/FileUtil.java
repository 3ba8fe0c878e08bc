package com.torberio.fontsdk.util;

import com.torberio.fontsdk.bean.Font;

import java.io.File;

public class FileUtil {
	public static boolean delete(String folder, String fileName) {
		return delete(new File(folder, fileName).getPath());
	}

	/**
	 * 删除文件；路径为空或文件不存在也算删除成功
	 */
	public static boolean delete(String path) {
		if (path == null || "".equals(path)) {
			return true;
		}
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	/**
	 * 由字体文件生成 Font：文件名（去掉扩展名）作字体名与编号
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
