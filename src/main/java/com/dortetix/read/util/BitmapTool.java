/*
 * Writes bitmaps to JPEG files and makes a smaller copy of an image file. getSmallBitmap decodes
 * twice, first for the bounds only and then for the pixels at a power-of-two sample size. It then
 * recompresses as JPEG at falling quality until the result fits a KB limit.
 */
package com.dortetix.read.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩小与保存
 */
public class BitmapTool {

	private static final String TAG = "BitmapTool";

	/** 存成 JPEG 文件 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// getParentFile() is null for a bare file name, so the path must contain a directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Failure is only logged, and the caller gets no signal.
			DebugLog.e(TAG, "保存失败 " + path + " " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按 width×height 缩小解码，再压到 maxKB 以内
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height, int maxKB) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		// Doubles sample while halving once more still leaves either side at or above the target.
		// For 4000×3000 into 1000×1000, 2000 and then 1000 pass, and at 8 both 500 and 375 fail,
		// so sample is 4 and the decode is about 1000×750.
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// maxKB is in kilobytes, so 200 means 204800 bytes. When the first compression already
		// fits, the decoded bitmap itself is returned unchanged.
		if (out.size() <= maxKB * 1024) {
			return bitmap;
		}
		// Quality falls in steps of 10 from 90 and stops at 10 even if the data is still too
		// large.
		while (out.size() > maxKB * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The sampled bitmap is freed. The result is a new decode of the compressed bytes, with
		// the same dimensions but JPEG loss at the final quality.
		bitmap.recycle();
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * With inJustDecodeBounds set, the decode returns null but fills outWidth and outHeight. A
	 * missing file also gives null.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
