/*
 * Single-method callback interface that takes a boolean isFromFolder flag.
 */
package com.dortetix.read.interfac;

/**
 * 书架打开/关闭文件夹时通知主界面显示或隐藏模糊标题
 */
public interface ShelfInterfaceAmbiguity {
	void makeBitmap(boolean isFromFolder);
}
