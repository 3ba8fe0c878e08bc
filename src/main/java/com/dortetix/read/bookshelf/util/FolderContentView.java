/*
 * Reuses the shelf page grid for the books of an open folder, overriding two hooks so that drag
 * hit tests never merge items into a folder and icon locations ignore scrolling.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;

import java.util.List;

/**
 * 打开的文件夹里的格子：和书架页一样，但直接使用文件夹的书目列表，位置用内容坐标，不再合成文件夹
 */
public class FolderContentView extends SpringBoardPage {

	public FolderContentView(Context context) {
		super(context);
	}

	/** 与 FolderInfo 共用同一个列表，排序和移入移出直接反映到文件夹 */
	public void setIcons(List<BookItem> list) {
		icons = list;
		requestLayout();
		invalidate();
	}

	/** 打开后为 true；关闭时为 false，停下抖动的重绘 */
	public void setWillstopDraw(boolean willstopDraw) {
		drawStart(willstopDraw);
	}

	@Override
	protected int scrollOffset() {
		// Returning 0 makes getIconLocation give plain content coordinates, where the shelf page
		// subtracts the scroll of its FolderScrollView ancestor.
		return 0;
	}

	@Override
	protected boolean canHoldFolder() {
		return false;
	}
}
