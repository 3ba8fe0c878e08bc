/*
 * Caches drawables decoded by resource id and scaled copies for each source bitmap and size, and
 * builds the folder open/close and page-fade animations, all sized from the shared
 * LayoutCalculator. Resources are decoded on first request. A scaled copy is looked up by a "WxH"
 * key, so each size is made once per source. The decoded cache holds its bitmaps for the life of
 * the pool, while the scaled cache is keyed weakly by source bitmap.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.dortetix.read.R;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 书架共用的图片和动画：封面占位图、角标、选择圆圈，以及文件夹打开/关闭的动画。
 */
public class ObjectPool {

	private static final int ANIMATION_DURATION = 300;

	private final Context context;
	private final LayoutCalculator lc;

	/** 资源 id → 解码后的图，用到时才解码 */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	/** 原图 → (宽x高 → 缩放后的图)，每帧绘制时不必重复缩放 */
	private final WeakHashMap<Bitmap, Map<String, Bitmap>> stretched = new WeakHashMap<Bitmap, Map<String, Bitmap>>();

	public ObjectPool(Context context, LayoutCalculator lc) {
		this.context = context;
		this.lc = lc;
	}

	private Bitmap decode(int resId) {
		Bitmap bitmap = bitmaps.get(resId);
		// A null result from decodeResource is stored too, so the next call finds null and decodes
		// again.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}

	/** 拖到文件夹上方时的文件夹底图 */
	public Bitmap getFolderIcon() {
		return decode(R.drawable.shelf_folder_bg);
	}

	/** 有更新的角标 */
	public Bitmap getBitmapUpdata() {
		return decode(R.drawable.shelf_badge_update);
	}

	/** 本地 txt 的角标 */
	public Bitmap getBitmapLocalTxt() {
		return decode(R.drawable.shelf_badge_local_txt);
	}

	/** 编辑状态未选中的圆圈 */
	public Bitmap getBitmapBlackCircle() {
		return decode(R.drawable.shelf_circle_black);
	}

	/** 编辑状态选中的圆圈 */
	public Bitmap getBitmapYesCircle() {
		return decode(R.drawable.shelf_circle_yes);
	}

	/** 网络书的默认封面 */
	public Bitmap getBitmapDefault() {
		return decode(R.drawable.shelf_cover_default);
	}

	/** 本地书的封面 */
	public Bitmap getBitmapLocal() {
		return decode(R.drawable.shelf_cover_local);
	}

	/**
	 * 缩放到封面大小
	 */
	public Bitmap stretch(Bitmap bitmap) {
		return stretch(bitmap, lc.iconWidth, lc.iconHeight);
	}

	/**
	 * 缩放到封面大小的 floor 倍
	 */
	public Bitmap stretch(Bitmap bitmap, float floor) {
		return stretch(bitmap, (int) (lc.iconWidth * floor), (int) (lc.iconHeight * floor));
	}

	private Bitmap stretch(Bitmap bitmap, int width, int height) {
		// A zero or negative target, for example from a floor of 0, and a bitmap already at that
		// size are returned unchanged and not cached.
		if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		Map<String, Bitmap> sizes = stretched.get(bitmap);
		if (sizes == null) {
			sizes = new HashMap<String, Bitmap>();
			stretched.put(bitmap, sizes);
		}
		// Example key: a 216 by 288 cover gives "216x288".
		String key = width + "x" + height;
		Bitmap result = sizes.get(key);
		if (result == null) {
			result = BitmapManager.createScaledBitmap(bitmap, width, height, true);
			sizes.put(key, result);
		}
		return result;
	}

	/**
	 * 文件夹打开（从 (x,y) 处的格子放大到 w×h 全屏）或关闭（缩回该格子）。
	 * 结束后保持最后状态（fillAfter）：关闭文件夹时要读取这个动画。
	 */
	public Animation createAnimationOpenFolder(int x, int y, int w, int h, boolean open) {
		// Opening scales and fades from 0 to 1, and closing from 1 to 0.
		float from = open ? 0f : 1f;
		float to = open ? 1f : 0f;
		// 缩放中心取格子中封面的中心
		float pivotX = x + lc.fullMarginLeftBlackCircle / 2 + lc.iconWidth / 2;
		float pivotY = y + lc.cMarginTop + lc.iconHeight / 2;
		AnimationSet set = new AnimationSet(true);
		// ABSOLUTE pivots are pixels in the animated view's own coordinates, so x and y must be
		// given in those coordinates.
		set.addAnimation(new ScaleAnimation(from, to, from, to, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY));
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(ANIMATION_DURATION);
		set.setFillAfter(true);
		return set;
	}

	/**
	 * 文件夹打开时隐藏书架页，关闭时再显示
	 */
	public Animation createAnimationPageShow(boolean show) {
		Animation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		return animation;
	}
}
