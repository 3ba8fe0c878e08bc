package com.torberio.font.download;

/**
 * 下载状态的监听，都在主线程调用。
 * failed 的 what：3 取不到文件大小，4 下载出错，5 改名失败，6 连接失败，0 状态通知，100 刚加入的监听
 */
public interface DownloadListener {
	void prepared(DownloadInfo info);

	void waited(DownloadInfo info);

	void processing(DownloadInfo info);

	void paused(Downloader downloader, DownloadInfo info);

	void canceled(Downloader downloader, DownloadInfo info);

	void failed(Downloader downloader, DownloadInfo info, int what);

	void successed(Downloader downloader, DownloadInfo info);
}
