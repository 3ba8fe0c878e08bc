/*
 * Defines three distinct int page ids, 0x101 to 0x103 (257 to 259).
 */
package com.dortetix.read.entity;

public class PageID {
	public static final int User = 0x101;
	public static final int Bookshelf = 0x102;
	public static final int Bookstore = 0x103;
}
