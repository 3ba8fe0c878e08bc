/*
 * Reads the app version from the package manager and the ANDROID_ID device identifier once, at
 * construction. It returns them together with fixed values for interface version, client type and
 * channel, which are sent with requests.
 */
package com.dortetix.read.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.dortetix.read.util.DebugLog;

/**
 * 设备与客户端信息，随请求发给服务器。在 Config 的构造里创建，不能再回头调用 AppData。
 */
public class DeviceInfo {

	private static final String TAG = "DeviceInfo";

	/** 接口版本 */
	private static final String INTERFACE_VERSION = "1";
	/** 客户端类型：3 为 Android（与登录平台 loginPlat 相同） */
	private static final int CLIENT_TYPE = 3;
	/** 渠道号 */
	private static final int CHANNEL = 1;

	private String mVersionName = "";
	private int mVersionCode;
	private final String mAndroidId;

	public DeviceInfo(Context context) {
		// If the lookup fails it is logged, and the version name stays "" and the code 0.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersionName = info.versionName;
			mVersionCode = info.versionCode;
		} catch (Exception e) {
			DebugLog.e(TAG, "getPackageInfo: " + e);
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID is stored as "", so getImei never returns null.
		mAndroidId = id == null ? "" : id;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getInterfaceVersion() {
		return INTERFACE_VERSION;
	}

	/**
	 * 设备标识：用 ANDROID_ID，不需要读取电话状态的权限
	 */
	public String getImei() {
		return mAndroidId;
	}

	public int getType() {
		return CLIENT_TYPE;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public int getChannel() {
		return CHANNEL;
	}
}
