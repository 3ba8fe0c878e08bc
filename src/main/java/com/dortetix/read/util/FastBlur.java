/*
 * Blurs a bitmap with a separable box filter on each ARGB channel. One pass runs along rows into a
 * scratch array, then a second runs along columns back into the pixel array.
 */
package com.dortetix.read.util;

import android.graphics.Bitmap;

/**
 * 模糊：横竖各做一次半径 radius 的均值模糊
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// Works in place only when reuse is allowed and the input is mutable; otherwise it uses a
		// mutable ARGB_8888 copy, which is returned unblurred when radius is below 1.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blurLine(pix, tmp, w, h, 1, w, radius);
		// The second pass swaps the roles, so each column is a line, its points are w apart, and
		// neighbouring columns are 1 apart.
		blurLine(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * lines 条线，每条 len 个点；step 为线内相邻点的下标差，lineStep 为相邻线的下标差
	 */
	private static void blurLine(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends, so edge pixels average fewer samples. With
				// radius 3, i = 0 averages 4 pixels instead of 7.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
