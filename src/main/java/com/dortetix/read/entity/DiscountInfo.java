/*
 * Pairs a discount rate with a chapter number, both plain ints.
 */
package com.dortetix.read.entity;

public class DiscountInfo {
	public int rate;
	//第一折章节
	public int chapterNum;
}
