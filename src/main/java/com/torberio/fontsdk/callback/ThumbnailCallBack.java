/*
 * Callbacks for a thumbnail request. The id is the font key, and every caller merged into one
 * download gets the same outcome.
 */
package com.torberio.fontsdk.callback;

import android.graphics.Typeface;

/**
 * 缩略图字体的回调，在主线程调用
 */
public interface ThumbnailCallBack {
	void onSuccessed(String id, Typeface typeface);

	void onFailed(String id, String msg);
}
