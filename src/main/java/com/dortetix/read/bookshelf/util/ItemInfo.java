/*
 * Plain data for one shelf cell; setIcon stores the bitmap both in a strong field and in a
 * SoftReference, and a null bitmap clears both.
 */
package com.dortetix.read.bookshelf.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * 书架格子里的一项（书或文件夹）
 */
public class ItemInfo {

	/** 数据库里的行 id */
	public int id;
	public String name;
	/** 文件夹的 id */
	public String nameID;
	public String coverUrl;
	/** 1 书，2 文件夹 */
	public int type;
	public Bitmap icon;
	public SoftReference<Bitmap> iconRef;
	public boolean titleMeasured;
	/** 编辑模式下是否选中 */
	public boolean IsSecele;

	public int getType() {
		return type;
	}

	public String getImgUrl() {
		return coverUrl;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
		// While icon holds the bitmap it stays strongly reachable, so the soft reference is not
		// cleared as long as icon is set.
		iconRef = icon == null ? null : new SoftReference<Bitmap>(icon);
	}
}
