package com.dortetix.read.entity;

/**
 * 导入书籍界面里的一个文件或目录
 */
public class FileItem {
	/** 1 目录，2 txt 书 */
	public int type;
	/** 0 已在书架上，1 未选，2 已选；目录为 -1 */
	public int bookstate;
	public String name;
	public String path;
	/** 修改时间，毫秒 */
	public long date;
	/** 文件为字节数，目录为其中的项数 */
	public long size;
}
