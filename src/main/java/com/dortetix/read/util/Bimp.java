/*
 * Keeps the images picked for a post in static lists shared across the app, and turns a photo
 * upright. readPictureDegree reads the EXIF orientation tag as 0, 90, 180 or 270 degrees, and
 * rotaingImageView applies that angle to a bitmap.
 */
package com.dortetix.read.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖选中的图片：paths 为路径，bitmaps 为已解码的图，loaded 为已解码的个数
 */
public class Bimp {

	/**
	 * The class never updates this count; callers keep it in step with bitmaps.
	 */
	public static int loaded = 0;
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<String> paths = new ArrayList<String>();

	/** 照片 EXIF 里的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag falls back to ORIENTATION_NORMAL, and flipped or transposed values
			// also reach the default branch, so both give 0.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file gives 0 instead of an exception.
			return 0;
		}
	}

	/** 按角度旋转图片（角度为 0 时原图返回；图为空时抛异常） */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering is on, which smooths the rotated pixels. For 90 or 270 degrees the width and
		// height swap, so 400×300 becomes 300×400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
