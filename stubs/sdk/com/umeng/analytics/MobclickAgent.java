/*
 * Stand-in for Umeng analytics' MobclickAgent (the SDK is served by no registry). Only the member
 * the app calls. No analytics are collected here, so there is nothing to send when the process ends.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onKillProcess(Context context) {
	}
}
