/*
 * Uploads a local image file as the body of a Volley PUT to the image bucket address plus an
 * object name, and reports 393217 or 393218 to a RequestCallbackInterface. A single lazily created
 * instance holds the application context. The whole file is read into memory before the request is
 * built. A read failure is posted to the main thread, the same thread on which Volley delivers its
 * own results.
 */
package com.dortetix.read.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.interfac.RequestCallbackInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片上传到图片空间：HTTP PUT 到 url_image_bucket + 对象名，
 * 结果在主线程回调 393217 成功 / 393218 失败
 */
public class AliyPostUtil {

	private static final String TAG = "AliyPostUtil";
	private static AliyPostUtil instance;
	private final Context mContext;

	private AliyPostUtil(Context context) {
		// The application context is kept, so the singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized AliyPostUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AliyPostUtil(context);
		}
		return instance;
	}

	/** 对象名：头像 avatar/用户_时间.jpg，帖子图片 topic/用户_时间_序号.jpg */
	public String getAliyPicName(boolean isAvatar, int index) {
		// The user id and the current milliseconds make each name distinct per upload. User 42 at
		// time 1000 gives avatar/42_1000.jpg, or topic/42_1000_2.jpg for index 2.
		String user = AppData.getClientUser().getID() + "_" + System.currentTimeMillis();
		return isAvatar ? "avatar/" + user + ".jpg" : "topic/" + user + "_" + index + ".jpg";
	}

	public void postFileonAliy(String filePath, String objectName, final RequestCallbackInterface callback) {
		final byte[] data;
		try {
			data = readFile(new File(filePath));
		} catch (IOException e) {
			DebugLog.e(TAG, "读取失败 " + filePath + " " + e);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.requestCode(393218);
				}
			});
			return;
		}
		String url = mContext.getString(R.string.url_image_bucket) + objectName;
		Request<Integer> request = new Request<Integer>(Request.Method.PUT, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "上传失败 " + error);
				callback.requestCode(393218);
			}
		}) {
			@Override
			public byte[] getBody() {
				return data;
			}

			@Override
			public String getBodyContentType() {
				return "image/jpeg";
			}

			@Override
			protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
				// Every response that reaches parsing counts as success, and the status code is
				// only logged in deliverResponse.
				return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(Integer statusCode) {
				DebugLog.e(TAG, "上传完成 " + statusCode);
				callback.requestCode(393217);
			}
		};
		// Not cached, so the upload response is never stored or served from the cache.
		request.setShouldCache(false);
		AppData.getRequestQueue().add(request);
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The array is sized from the file length before reading. The loop reads until that
			// many bytes have arrived or read returns -1.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
