/*
 * A service that gives no binder, since onBind returns null. stopBoyiService stops it through
 * whatever context is passed in.
 */
package com.dortetix.read.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务，随主界面关闭而停止
 */
public class BoyiService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void stopBoyiService(Context context) {
		context.stopService(new Intent(context, BoyiService.class));
	}
}
