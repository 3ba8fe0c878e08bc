/*
 * Returns the source bitmap itself when it already has the requested size, and otherwise a new
 * scaled copy.
 */
package com.dortetix.read.bookshelf.util;

import android.graphics.Bitmap;

public class BitmapManager {

	public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
		if (src.getWidth() == width && src.getHeight() == height) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, width, height, filter);
	}
}
