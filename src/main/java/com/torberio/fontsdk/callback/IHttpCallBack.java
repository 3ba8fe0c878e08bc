package com.torberio.fontsdk.callback;

/**
 * 列表请求的回调，在主线程调用。obj 为 List&lt;Category&gt; 或 List&lt;Font&gt;
 */
public interface IHttpCallBack {
	void onSuccess(Object obj);

	void onErr(String msg);
}
