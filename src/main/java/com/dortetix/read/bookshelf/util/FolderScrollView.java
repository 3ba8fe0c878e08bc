/*
 * ScrollView whose scrolling is started and stopped from outside: startMove begins a fling and
 * stopMove halts it.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 竖向滚动的容器（书架和打开的文件夹），滚动由书架的触摸处理驱动
 */
public class FolderScrollView extends ScrollView {

	public FolderScrollView(Context context) {
		super(context);
	}

	public FolderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 惯性滚动，velocity 为每秒像素 */
	public void startMove(int velocity) {
		fling(velocity);
	}

	public void stopMove() {
		// A zero-distance smooth scroll replaces any running fling, so the content stops where it
		// is.
		smoothScrollBy(0, 0);
	}
}
