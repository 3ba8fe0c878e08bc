/*
 * Callback with a single run method, for work done once a finished download has its final name.
 */
package com.torberio.font.download;

/**
 * 下载的文件改名到保存路径之后，在后台线程执行的操作
 */
public interface EndTask {
	void run();
}
