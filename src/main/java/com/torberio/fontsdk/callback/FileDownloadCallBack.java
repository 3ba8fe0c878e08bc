/*
 * Callbacks for downloading the font manager install package, from start through progress to the
 * saved file or a failure.
 */
package com.torberio.fontsdk.callback;

/**
 * 文件（字体管理器安装包）下载的回调
 */
public interface FileDownloadCallBack {
	void onStart();

	void onLoading(long count, long current);

	void onSuccess(String path);

	void onFailure(Throwable t);

	/**
	 * 文件写完后在下载线程里调用
	 */
	void handleFile(String path);
}
