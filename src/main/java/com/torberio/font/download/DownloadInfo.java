/*
 * Mutable record of one download: URL, save path, total size, bytes done, an extra progress mark
 * and a status code. Size, bytes done and status are volatile, so a write on one thread is seen by
 * readers on others. The sizes are int, which limits them to 2147483647 bytes.
 */
package com.torberio.font.download;

/**
 * 一个下载任务的整体信息。
 * 状态：0 准备，1 等待，2 下载中，3 暂停，4 取消，5 完成，6 失败，8 完成后改名失败
 */
public class DownloadInfo {
	private volatile int fileSize;
	private volatile int complete;
	/**
	 * Set and read only by callers; it is not volatile.
	 */
	private int lastComplete;
	private String urlStr;
	private String savePath;
	private volatile int status;

	public DownloadInfo(int fileSize, int complete, String urlStr, String savePath, int status) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlStr = urlStr;
		this.savePath = savePath;
		this.status = status;
	}

	/**
	 * 下载中的临时文件：保存路径加 ".tmp"
	 */
	public String getTempPath() {
		// For "/sdcard/a.ttf" the temporary file is "/sdcard/a.ttf.tmp".
		return savePath + ".tmp";
	}

	public String getSavePath() {
		return savePath;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getLastComplete() {
		return lastComplete;
	}

	public void setLastComplete(int lastComplete) {
		this.lastComplete = lastComplete;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
