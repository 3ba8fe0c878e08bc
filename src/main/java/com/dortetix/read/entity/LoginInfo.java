/*
 * Holds a username and password pair as plain strings.
 */
package com.dortetix.read.entity;

public class LoginInfo {
	public String username;
	public String password;
}
