/*
 * Plain holder for one chapter row of an online book, with a download status enum that maps stored
 * ints back to enum values.
 */
package com.dortetix.read.entity;

/**
 * 在线书籍的一个章节（章节目录里的一行）
 */
public class OnlineChapterInfo {

	public int id;
	public String name;
	public String chapterid;
	/** 2 = 已购买 */
	public int type;
	public int nid;
	public Status status = Status.NONE;

	public enum Status {
		NONE(0), DOWNLOADED(1);

		public final int index;

		Status(int index) {
			this.index = index;
		}

		/**
		 * Searches the two values in turn; any unknown index falls back to NONE.
		 */
		public static Status getStatus(int index) {
			for (Status s : values()) {
				if (s.index == index) {
					return s;
				}
			}
			return NONE;
		}
	}
}
