/*
 * Holds one purchase record: title, money amount, add time and order id.
 */
package com.dortetix.read.entity;

public class BookBuyRecord {
	public String title;
	public int money;
	public long addtime;
	public int orderID;
}
