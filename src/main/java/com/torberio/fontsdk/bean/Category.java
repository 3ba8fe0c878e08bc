/*
 * A font category as filled in from a list answer: id, name, count, preview address and the fonts
 * in it. fonts stays null until setFonts is called.
 */
package com.torberio.fontsdk.bean;

import java.util.ArrayList;

/**
 * 字体分类
 */
public class Category {
	private String categoryId;
	private String name;
	private int count;
	private String previewUrl;
	private ArrayList<Font> fonts;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public ArrayList<Font> getFonts() {
		return fonts;
	}

	public void setFonts(ArrayList<Font> fonts) {
		this.fonts = fonts;
	}
}
