/*
 * Common contract of the shelf page and the open-folder grid, so the shelf's touch handling can
 * select, hit-test, reorder and merge items without knowing which of the two it drives. Indices
 * are cells in display order.
 */
package com.dortetix.read.bookshelf.util;

import android.graphics.Point;

/**
 * 一页书架格子：书架页 SpringBoardPage 和文件夹内容 FolderContentView
 */
public interface IPageView {

	boolean isMessed();

	void setMessed(boolean messed);

	void jiggle();

	void unJiggle();

	void select(int index);

	void deselect();

	int getSelectedIndex();

	BookItem getSelectedApp();

	BookItem getIcon(int index);

	/** 按下时的命中：index 与 buttonRemove，坐标为页面内容坐标 */
	void pressHitTest(int x, int y, HitTestResult out);

	/** 拖动时的命中：index 与 inIcon；返回 0 表示在本页内，-1/1 在左/右边之外 */
	int dragHitTest(int x, int y, HitTestResult out, boolean draggingFolder);

	/** 格子左上角 */
	Point getIconLocation(int index);

	void setIconIntoPage(int index, BookItem item);

	boolean setMoveTo(int index);

	void createFolderBound(int index);

	void removeFolderBound();

	void clearUp(BookItem app);

	void addToFolder(int index, BookItem app, String defaultName);

	void seceleInfo(int index);
}
