/*
 * Stand-in for Umeng social's PlatformConfig (the SDK is served by no registry): the app keys of
 * each share platform. No platform is reached here, so the keys are not needed. Only the members
 * the app calls.
 */
package com.umeng.socialize;

public class PlatformConfig {

	public static void setQQZone(String appId, String appKey) {
	}

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}
}
