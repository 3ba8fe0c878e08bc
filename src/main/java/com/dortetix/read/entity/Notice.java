/*
 * Holds a notice's title, url, content and a long date.
 */
package com.dortetix.read.entity;

public class Notice {
	public String title;
	public String url;
	public String content;
	public long date;
}
