/*
 * Holds a user's id, photo URL, nickname, signature and int status, plus constants 1 and 2 named
 * for allowing and closing attention.
 */
package com.dortetix.read.entity;

import java.io.Serializable;

/**
 * 用户头像 昵称 签名
 *
 */
public class Fans implements Serializable {

	private static final long serialVersionUID = -9074501999102114270L;
	public static final int ATTENTION_ALLOW = 1;
	public static final int ATTENTION_CLOSE = 2;
	public String photoUrl;
	public String nickname;
	public String signature;
	public int userid;
	public int status;
}
