/*
 * Singleton registry of Downloaders keyed by URL, each with a tag object, so callers can find a
 * running download and list downloads by tag type. addDownloader attaches a listener that
 * unregisters the Downloader on cancel, failure or success, while pause keeps it. start, pause and
 * cancel forward to the Downloader.
 */
package com.torberio.font.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理进行中的下载：每个 url 一个 Downloader，带一个标记对象（如 Font）。
 * 下载完成、取消或失败后从管理中移除，同一 url 再次下载时重新创建。
 */
public class DownloadManager {

	private static DownloadManager instance;

	private final Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Tag per Downloader; getDownloaderList filters on it.
	 */
	private final Map<Downloader, Object> tags = new HashMap<Downloader, Object>();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * url 对应的进行中的下载，没有时为 null
	 */
	public synchronized Downloader getDownloader(String url) {
		return downloaders.get(url);
	}

	/**
	 * 创建 url 的下载（尚未开始），保存到 savePath
	 */
	public synchronized Downloader addDownloader(String url, String savePath, Object tag) {
		final Downloader downloader = new Downloader(url, savePath);
		// A second add for the same URL replaces the map entry, but the older Downloader keeps its
		// tag until it ends.
		downloaders.put(url, downloader);
		tags.put(downloader, tag);
		// Every Downloader made here gets this listener, so it leaves the registry when it
		// finishes, fails or is cancelled.
		downloader.putListener(new DownloadListener() {
			public void prepared(DownloadInfo info) {
			}

			public void waited(DownloadInfo info) {
			}

			public void processing(DownloadInfo info) {
			}

			public void paused(Downloader d, DownloadInfo info) {
			}

			public void canceled(Downloader d, DownloadInfo info) {
				remove(d);
			}

			public void failed(Downloader d, DownloadInfo info, int what) {
				remove(d);
			}

			public void successed(Downloader d, DownloadInfo info) {
				remove(d);
			}
		});
		return downloader;
	}

	private synchronized void remove(Downloader downloader) {
		// Removes the URL entry only while it still points to this Downloader, so an older
		// download that ends does not drop a newer one for the same URL.
		if (downloaders.get(downloader.getLoadInfo().getUrlStr()) == downloader) {
			downloaders.remove(downloader.getLoadInfo().getUrlStr());
		}
		tags.remove(downloader);
	}

	public void start(Downloader downloader) {
		downloader.start();
	}

	/**
	 * pause 与 cancel 可传 null（没有进行中的下载）
	 */
	public void pause(Downloader downloader) {
		if (downloader != null) {
			downloader.pause();
		}
	}

	public void cancel(Downloader downloader) {
		if (downloader != null) {
			downloader.cancel();
		}
	}

	/**
	 * 标记对象属于 type 的下载
	 */
	public synchronized List<Downloader> getDownloaderList(Class<?> type) {
		List<Downloader> list = new ArrayList<Downloader>();
		// isInstance is false for a null tag and true for subclasses, so untagged downloads are
		// never listed.
		for (Map.Entry<Downloader, Object> e : tags.entrySet()) {
			if (type.isInstance(e.getValue())) {
				list.add(e.getKey());
			}
		}
		// A new list, so later registry changes do not alter it.
		return list;
	}
}
