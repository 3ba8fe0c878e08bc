/*
 * Holds one recharge record: channel, rmb string, int money, add time and order id.
 */
package com.dortetix.read.entity;

public class RechargeRecord {
	public String channel;
	public String rmb;
	public int money;
	public long addtime;
	public int orderID;
}
