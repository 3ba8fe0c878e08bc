/*
 * Keeps a single process-wide download manager that runs DownloadFileThread tasks on a thread
 * pool. A map keyed by URL lets only one download per URL be active; the thread calls
 * downloadFinish when it ends so the URL can be fetched again.
 */
package com.torberio.fontsdk.download;

import android.content.Context;

import com.torberio.fontsdk.callback.FileDownloadCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <title>DownloadFileManager</title>
 * 
 * 下载管理类
 * 
 */
public class DownloadFileManager {

	private Context context;

	/**
	 * 下载单例对象
	 * 
	 * @param mcontext
	 * @return
	 */
	public static DownloadFileManager getInstance(Context mcontext) {
		// Checked twice, the second time under the class lock, so only one instance is built.
		// Later calls ignore their context and keep the one from the first call.
		if (singleton == null) {
			synchronized (DownloadFileManager.class) {
				if (singleton == null) {
					singleton = new DownloadFileManager(mcontext);
				}
			}
		}
		return singleton;
	}

	private static DownloadFileManager singleton;

	/**
	 * 线程池
	 */
	private ThreadPoolExecutor threadPool = null;
	/**
	 * 线程池的初始线程数
	 */
	private int corePoolSize = 200;
	private int maximumPoolSize = 200;
	/**
	 * 表示线程从池中移除时的保存时间，毫秒
	 */
	private long keepAliveTime = 1l;
	private int maxQueue = 200;

	/**
	 * 下载线程列表缓存
	 */
	private Map<String, DownloadFileThread> downloadmap;

	private DownloadFileManager(Context mcontext) {
		context = mcontext;
		// Up to 200 threads and 200 queued tasks; keepAliveTime is in milliseconds. When all 200
		// threads are busy and the queue is full, execute throws RejectedExecutionException under
		// the default policy.
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(maxQueue));
		downloadmap = new HashMap<String, DownloadFileThread>();
	}

	/**
	 * 启动一个文件下载,如果url地址有重复下载的操作，后面重复的下载将被取消
	 * 
	 * @param url
	 *            下载地址
	 * @param path
	 *            保存文件路径
	 * @param mcallback
	 *            加载回调
	 */
	public synchronized void startDownload(String url, String path, FileDownloadCallBack mcallback) {
		// A second request for a URL that is still running is dropped silently, and its callback
		// gets no calls.
		if (!downloadmap.containsKey(url)) {
			DownloadFileThread downloadthread = new DownloadFileThread(context, url, path, mcallback);
			downloadmap.put(url, downloadthread);
			threadPool.execute(downloadthread);
		}

	}

	/**
	 * 下载完毕,从列表删除掉
	 * 
	 * @param url
	 */
	synchronized void downloadFinish(String url) {
		// Called from DownloadFileThread on each exit path so the same URL can be started again.
		downloadmap.remove(url);
	}
}
