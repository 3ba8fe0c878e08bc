/*
 * Holds the SDK's font folder, cache folder and back button text, with the folders defaulting to
 * values from Constant. Each add method overwrites one value and returns this, so calls chain,
 * e.g. new Parameter().addFontFolder(a).addBack_text(b).
 */
package com.torberio.fontsdk.bean;

import com.torberio.fontsdk.Constant;

/**
 * 参数配置
 * <p>
 * 字体目录配置
 * </p>
 * <p>
 * 缓存目录配置
 * </p>
 * <p>
 * 返回按钮文字配置，默认为"返回"
 * </p>
 */
public class Parameter {
	// 字体目录
	private String font_folder = Constant.SDK_FONT_FOLDER;
	// 缓存目录
	private String cache_folder = Constant.FOLDER_CACHE;
	// 返回按钮文字
	private String back_text = "返回";

	public Parameter addFontFolder(String font_folder) {
		this.font_folder = font_folder;
		return this;
	}

	public Parameter addCacheFolder(String cache_folder) {
		this.cache_folder = cache_folder;
		return this;
	}

	public Parameter addBack_text(String back_text) {
		this.back_text = back_text;
		return this;
	}

	public String getFont_folder() {
		return font_folder;
	}

	public String getCache_folder() {
		return cache_folder;
	}

	public String getBack_text() {
		return back_text;
	}

}
