/*
 * Callbacks for one font download. FontListener calls each of them with the font key after it has
 * updated the Font's state.
 */
package com.torberio.fontsdk.callback;

/**
 * 字体下载的回调，都在主线程调用
 */
public interface FontDownloadCallBack {
	void onStart(String fontid);

	void waited(String fontid);

	/**
	 * FontListener passes the bytes done so far and the whole file size.
	 */
	void onUpgrade(String fontid, long progress, long total);

	void paused(String fontid);

	void canceled(String fontkey);

	void onFailed(String fontid, int errorNo, String strMsg);

	void onSuccessed(String fontid, String fontLocalPath);
}
