/*
 * Draws the window into a bitmap and crops it to a view's area. It also shrinks and blurs bitmaps
 * and lays one bitmap over another that is stretched to its size. blurBitmap returns an image an
 * eighth the size, and toConformBitmap stretches such a background to the full foreground size.
 */
package com.dortetix.read.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 截屏与模糊：打开书架文件夹时，标题栏和书架背后显示模糊的截图
 */
public class ScreenShotScreen {

	/** 截取 view 所在的区域（主界面标题栏） */
	public static final int FROM_SHELF_ACTIVITY = 1;
	/** 截取 view 的父布局所在的区域（刚加入、还没有大小的文件夹背后的书架） */
	public static final int FROM_SHELF_FRAGMENT = 2;

	/**
	 * 顶部菜单下方到可见区域底部的高度
	 */
	public static int getMainBodyHight(Activity activity, View topMenu) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int[] location = new int[2];
		topMenu.getLocationOnScreen(location);
		// For frame.bottom 1920, a menu top of 75 and a height of 150, the result is 1920 - 225 =
		// 1695.
		return frame.bottom - (location[1] + topMenu.getHeight());
	}

	public static Bitmap takeScreenShot(Activity activity, View view, int from) {
		View decor = activity.getWindow().getDecorView();
		// The minimum of 1 avoids a zero-size bitmap when the window is not yet laid out.
		Bitmap full = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(full));
		// FROM_SHELF_FRAGMENT uses the parent only when the parent is a View; otherwise the view
		// itself is used.
		View target = from == FROM_SHELF_FRAGMENT && view.getParent() instanceof View ? (View) view.getParent() : view;
		// 还没有大小（未布局或隐藏）时取上一层
		while ((target.getWidth() == 0 || target.getHeight() == 0) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		int[] location = new int[2];
		target.getLocationInWindow(location);
		Rect rect = new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
		// intersect clips the rectangle to the bitmap. When there is no overlap, the whole window
		// is returned instead.
		if (!rect.intersect(0, 0, full.getWidth(), full.getHeight())) {
			return full;
		}
		return Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
	}

	/**
	 * 缩小到八分之一再模糊，显示时由背景拉伸
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		// A 1080×1920 capture shrinks to 135×240 before the radius-3 blur; a side under 8 becomes
		// 1.
		Bitmap small = zoomImg(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8));
		// false makes doBlur copy, so whatever zoomImg returned is left untouched.
		return FastBlur.doBlur(small, 3, false);
	}

	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		// Non-positive sizes return the input unchanged.
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把 foreground 叠在拉伸到同样大小的 background 上
	 */
	public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		Bitmap result = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The background is stretched over the whole result. The foreground is drawn unscaled at
		// the origin, so the result has the foreground's size.
		canvas.drawBitmap(background, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
		canvas.drawBitmap(foreground, 0, 0, null);
		return result;
	}
}
