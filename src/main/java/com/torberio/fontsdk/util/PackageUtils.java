/*
 * Reports whether a package is installed and what its version code is, using the package manager,
 * and applies a font change requested through an Intent. changeFont needs all four extras and the
 * intent's package. It decrypts the "right" extra with a key built from that package name, and
 * requires an MD5 of appkey, package and decrypted id to equal the MD5 extra. It also requires the
 * font parsed from the json extra to carry that same id. It then takes a class name from the
 * fontsdk.config asset, creates it reflectively as an IChangeFont and passes it the font; a failed
 * check ends the call early.
 */
package com.torberio.fontsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.callback.IChangeFont;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PackageUtils {
	public static boolean isPackageInstalled(Context context, String packgeName) {
		PackageInfo packageInfo = null;
		try {
			Log.i("FontSDKLOG", "the applicaton is " + context.toString() + ", the package name is " + packgeName);
			packageInfo = context.getPackageManager().getPackageInfo(packgeName, 0);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		// A NameNotFoundException leaves packageInfo null, so a missing package yields false.
		return packageInfo != null ? true : false;
	}

	public static int getPackageVersion(Context context, String packgeName) {

		try {
			Log.i("FontSDKLOG", "the applicaton is " + context.toString() + ", the package name is " + packgeName);
			PackageInfo packageInfo;
			packageInfo = context.getPackageManager().getPackageInfo(packgeName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
		}

		// A missing package yields 0, which callers cannot tell apart from a real version code of
		// 0.
		return 0;
	}

	public void changeFont(Context context, Intent intent) {
		String md5 = intent.getStringExtra("MD5");
		String key = intent.getStringExtra("appkey");
		String json = intent.getStringExtra("json");
		String right = intent.getStringExtra("right");
		String pkgname = intent.getPackage();

		if (md5 == null || key == null || json == null || right == null || pkgname == null) {
			return;
		}

		Font font = null;
		try {
			DesUtils des = new DesUtils(pkgname);
			String fontId = des.decrypt(right);

			// The hash input is the plain concatenation: key "k", package "p" and id "7" hash the
			// string "kp7".
			String newmd5 = MD5Util.getMD5Pass(key + pkgname + fontId);
			if (!md5.equals(newmd5)) {
				return;
			}

			font = JsonUtil.getFontByJsonStr(json);

			if (!fontId.equals(font.getFontKey())) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		AssetManager am = context.getAssets();
		String className = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(am.open("fontsdk.config")));

			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				// Lines without "=" are skipped, and each later match overwrites className, so the
				// last "name=value" line wins; "a=b=c" yields "b".
				String[] nameValue = line.split("=");
				if (nameValue.length > 1) {
					className = nameValue[1];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			IOUtils.closeStream(reader);
		}

		if (className == null) {
			return;
		}

		try {
			// The class must implement IChangeFont and have an accessible no-argument constructor;
			// otherwise the exception is printed and no font is applied.
			Class<?> clazz = Class.forName(className);
			IChangeFont service = (IChangeFont) clazz.newInstance();
			service.ChangeFont(font);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
