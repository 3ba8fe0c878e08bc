/*
 * Holds one message from fromID to toID, with private (1) and system (2) type constants.
 */
package com.dortetix.read.entity;

public class BoyiMessage {
	public static final int TYPE_PRIVATE = 1;
	public static final int TYPE_SYSTEM = 2;
	public int id;
	public int fromID;
	public String fromName;
	public int toID;
	public long time;
	public String content;
	public int status;
	public int type;
}
