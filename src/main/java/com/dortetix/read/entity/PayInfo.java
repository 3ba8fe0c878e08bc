/*
 * Holds one pay option: body text, an int give amount and an rmb string.
 */
package com.dortetix.read.entity;

import java.io.Serializable;

public class PayInfo implements Serializable{

	public String body;
	public int give;
	public String rmb;
}
