/*
 * Holds float rmb and give amounts, exposed both as public fields and through plain getters and
 * setters.
 */
package com.dortetix.read.entity;

public class SmsPayInfo {
	public float rmb;
	public float give;
	public float getRmb() {
		return rmb;
	}
	
	public void setRmb(float rmb) {
		this.rmb = rmb;
	}
	
	public float getGive() {
		return give;
	}
	
	public void setGive(float give) {
		this.give = give;
	}
	
}
