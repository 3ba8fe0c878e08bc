/*
 * Wraps the private "read_config" SharedPreferences to read and write the path of the reading-page
 * text typeface, defaulting to "".
 */
package com.dortetix.read.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 阅读页面的设置，保存在 preferences "read_config"。在 Config 的构造里创建，不能再回头调用 AppData。
 */
public class ReadConfig {

	private static final String KEY_TEXT_TYPEFACE = "textTypeface";

	private final SharedPreferences sp;

	public ReadConfig(Context context) {
		sp = context.getSharedPreferences("read_config", Context.MODE_PRIVATE);
	}

	/**
	 * 正文字体：字体文件的路径，"" 为系统默认字体
	 */
	public String getTextTypeface() {
		return sp.getString(KEY_TEXT_TYPEFACE, "");
	}

	public void setTextTypeface(String typeface) {
		// commit writes synchronously, so the new value is stored by the time this returns.
		sp.edit().putString(KEY_TEXT_TYPEFACE, typeface).commit();
	}
}
