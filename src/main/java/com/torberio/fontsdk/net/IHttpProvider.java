package com.torberio.fontsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torberio.fontsdk.Constant;
import com.torberio.fontsdk.callback.IHttpCallBack;
import com.torberio.fontsdk.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 一次列表请求：在 Httpthread4data 线程里先读缓存（Constant.FOLDER_CACHE 下，cachetime 内有效），
 * 没有再请求 url；子类在 success/err 里解析出 obj 或 error，结果在主线程交给 IHttpCallBack。
 * 失败的结果不留缓存。
 */
public abstract class IHttpProvider {
	protected Context ctx;
	protected String url;
	protected Map<String, String> contentMap;
	protected Object obj;
	protected String error;
	protected String cachefilename;
	protected long cachetime;

	private IHttpCallBack callback;

	public abstract void success(byte[] body);

	public abstract void err(String err);

	public void initcache(String cachefilename, long cachetime) {
		this.cachefilename = cachefilename;
		this.cachetime = cachetime;
	}

	public void setCallback(IHttpCallBack callback) {
		this.callback = callback;
	}

	public Context getCtx() {
		return ctx;
	}

	/**
	 * 在后台线程请求数据
	 */
	public void getData() {
		new Httpthread4data(this).start();
	}

	private File cacheFile() {
		return cachefilename == null ? null : new File(Constant.FOLDER_CACHE, cachefilename);
	}

	/**
	 * 未过期的缓存内容，没有时为 null
	 */
	byte[] getLocalData() {
		File file = cacheFile();
		if (file == null || !file.isFile() || System.currentTimeMillis() - file.lastModified() >= cachetime) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeStream(in);
		}
	}

	void savecache(byte[] data) {
		File file = cacheFile();
		if (data == null || file == null || cachetime <= 0) {
			return;
		}
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeStream(out);
		}
	}

	void cleanCache() {
		File file = cacheFile();
		if (file != null) {
			file.delete();
		}
	}

	void onSuccess(byte[] body) {
		success(body);
		if (error != null) {
			// 服务器返回的错误不留在缓存里
			cleanCache();
		}
		report();
	}

	void onErr(String msg) {
		err(msg);
		report();
	}

	private void report() {
		final IHttpCallBack cb = callback;
		if (cb == null) {
			return;
		}
		final String e = error;
		final Object o = obj;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (e != null) {
					cb.onErr(e);
				} else {
					cb.onSuccess(o);
				}
			}
		});
	}
}
