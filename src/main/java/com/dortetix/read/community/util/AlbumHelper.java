/*
 * Singleton that reads the device's external image store and groups image paths by bucket id,
 * newest images first. init must supply a Context before getImagesBucketList is called. Each call
 * clears and refills bucketMap, then returns a new list of its buckets.
 */
package com.dortetix.read.community.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：从媒体库读出图片，按所在文件夹分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private Context context;
	/**
	 * LinkedHashMap keeps buckets in first-seen order; rows arrive sorted by DATE_ADDED
	 * descending, so the bucket holding the newest image comes first.
	 */
	private final LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** 全部相册，每次重读媒体库（发帖页总是要刷新） */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		bucketMap.clear();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 1 is BUCKET_ID and column 0 is DATA, matching the order of the columns
				// array.
				String bucketId = cursor.getString(1);
				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.imageList = new ArrayList<ImageItem>();
					bucketMap.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(0);
				bucket.imageList.add(item);
				// count goes up by one with each path added, so it always equals the size of
				// imageList.
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	public void clearHelper() {
		bucketMap.clear();
	}
}
