/*
 * Converts between pixel and scaled or density-independent sizes, rounding to the nearest int by
 * adding 0.5 before truncating.
 */
package com.dortetix.read.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 尺寸单位换算
 */
public class DisplayUtil {

	/** px 转 sp */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/** dip 转 px，按系统屏幕密度 */
	public static int dip2px(float dipValue) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		// Reads the system display metrics, so no context is needed. 10 dip at density 1.5 gives
		// 15.5, which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}
}
