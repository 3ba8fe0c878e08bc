package com.dortetix.read.bookshelf.util;

/**
 * 书架点击/拖动的命中结果
 */
public class HitTestResult {
	/** 命中的格子，-1 表示没有 */
	public int index = -1;
	/** 落在封面上（拖到这本书上会合成文件夹），否则在格子之间 */
	public boolean inIcon;
	/** 按在选择圆圈上 */
	public boolean buttonRemove;
}
