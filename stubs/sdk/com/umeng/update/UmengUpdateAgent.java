/*
 * Stand-in for Umeng's UmengUpdateAgent (the SDK is served by no registry). Only the members the
 * app calls. There is no update server here, so no update is ever offered.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setDefault() {
	}

	public static void setSlotId(String slotId) {
	}

	/** Asks for an update: none is ever available, so nothing is shown. */
	public static void forceUpdate(Context context) {
	}
}
