/*
 * Single in-memory LRU cache of bitmaps keyed by URL, used as Volley's ImageLoader cache. Entries
 * are weighed in bytes against a budget of one eighth of the heap limit.
 */
package com.dortetix.read.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存（Volley 的 ImageCache），按图片字节数计算，最多占可用内存的 1/8
 */
public class ImageCacheManager extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static ImageCacheManager instance;

	private ImageCacheManager(int maxSize) {
		super(maxSize);
	}

	public static synchronized ImageCacheManager getInstance(Context context) {
		if (instance == null) {
			// The first call fixes the budget, so a 256 MB heap limit gives 32 MB; the context is
			// not read.
			instance = new ImageCacheManager((int) (Runtime.getRuntime().maxMemory() / 8));
		}
		return instance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Gives each entry its pixel byte count, matching the byte-based budget.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
