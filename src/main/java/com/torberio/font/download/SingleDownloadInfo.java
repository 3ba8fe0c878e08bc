/*
 * Holds one download thread's byte range, how many bytes of it are done, its status and its URL.
 * SingleDownloadSQLHelper builds these from rows and writes them back, so a download can resume
 * from the stored progress.
 */
package com.torberio.font.download;

/**
 * 一个下载线程负责的字节范围 [startPos, endPos] 及其进度，状态码同 DownloadInfo
 */
public class SingleDownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	/**
	 * volatile, as for status below, so that a value written by the downloading thread is seen at
	 * once by another thread that reads it, such as one saving progress.
	 */
	private volatile int compeleteSize;
	private String url;
	private volatile int status;

	/**
	 * tempPath 同 DownloadInfo.getTempPath，不另外保存
	 */
	public SingleDownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url, int status, String tempPath) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.status = status;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPosition() {
		return startPos;
	}

	public int getEndPosition() {
		return endPos;
	}

	public int getCompleleteSize() {
		return compeleteSize;
	}

	public void setCompleleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public int getDownloadStatus() {
		return status;
	}

	public void setDownloadStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}
}
