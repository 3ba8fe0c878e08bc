package com.torberio.fontsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torberio.fontsdk.Constant;
import com.torberio.fontsdk.callback.IHttpCallBack;
import com.torberio.fontsdk.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * One list request: on the Httpthread4data thread the cache (under Constant.FOLDER_CACHE, fresh
 * for cachetime) is read first, else url is fetched; the subclass turns the body into obj or error
 * in success/err, and the result goes to the IHttpCallBack on the main thread. A failed result is
 * not kept in the cache.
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
	 * Requests the data on a background thread
	 */
	public void getData() {
		new Httpthread4data(this).start();
	}

	private File cacheFile() {
		return new File(Constant.FOLDER_CACHE, cachefilename);
	}

	/**
	 * The cached body if it is still fresh, else null
	 */
	byte[] getLocalData() {
		File file = cacheFile();
		if (!file.isFile() || System.currentTimeMillis() - file.lastModified() >= cachetime) {
			return null;
		}
		try {
			return IOUtils.readAll(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	void savecache(byte[] data) {
		if (data == null) {
			return;
		}
		File file = cacheFile();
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
		cacheFile().delete();
	}

	void onSuccess(byte[] body) {
		success(body);
		if (error != null) {
			// an error answer of the server is not kept in the cache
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
