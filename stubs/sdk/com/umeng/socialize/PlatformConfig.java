/*
 * Stand-in for Umeng social's PlatformConfig (the SDK is served by no registry): keeps the app keys
 * of each share platform. Only the members the app calls.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	/** platform → {app id, key or secret} */
	public static final Map<String, String[]> configs = new HashMap<String, String[]>();

	public static void setQQZone(String appId, String appKey) {
		configs.put("qq", new String[] {appId, appKey});
	}

	public static void setWeixin(String appId, String appSecret) {
		configs.put("weixin", new String[] {appId, appSecret});
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		configs.put("sina", new String[] {appKey, appSecret});
	}
}
