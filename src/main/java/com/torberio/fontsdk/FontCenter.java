/*
 * Entry point of the font SDK. initFontCenter builds the single instance, which points Constant's
 * font and cache folders at the Parameter's folders and initializes DownloadSQLHelper; until it
 * runs, getInstance returns null. A font download goes through DownloadManager, one Downloader per
 * download URL. A FontListener turns download events into the Font's state and calls to the
 * caller's callback, and an UnzipTask turns the finished zip into .ttf files and a .meta record.
 * Thumbnail requests for the same local path are merged into one background download whose result
 * is posted to the main looper. Most other calls are handed to FontHelper.
 */
package com.torberio.fontsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.DownloadSQLHelper;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.EndTask;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.bean.FontStatus;
import com.torberio.fontsdk.bean.Parameter;
import com.torberio.fontsdk.callback.FileDownloadCallBack;
import com.torberio.fontsdk.callback.FontDownloadCallBack;
import com.torberio.fontsdk.callback.OnResult;
import com.torberio.fontsdk.callback.ThumbnailCallBack;
import com.torberio.fontsdk.util.IOUtils;
import com.torberio.fontsdk.util.JsonUtil;
import com.torberio.fontsdk.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 字体 SDK 的入口（单例）：Application 里 initFontCenter，之后 getInstance()。
 * 列表、删除、本地字体等见 FontHelper；回调都在主线程。
 */
public class FontCenter {

	public static String APP_APPKEY;
	// 所有已知字体（字体管理器返回的字体也加在这里）
	public static List<Font> allList = new ArrayList<Font>();

	/**
	 * Replaced by each initFontCenter call.
	 */
	private static FontCenter instance;

	private Context application;
	Parameter parameter;
	private FontHelper fontHelper;
	/**
	 * Bound to the main looper, so Runnables posted here run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 正在下载的缩略图：本地路径 -> 等待的回调
	private final Map<String, List<ThumbnailCallBack>> thumbnailCallBacks = new HashMap<String, List<ThumbnailCallBack>>();

	/**
	 * 初始化：保存 Application、appKey 与参数，字体目录与缓存目录取自参数
	 */
	public static void initFontCenter(Context context, String appKey, Parameter parameter) {
		APP_APPKEY = appKey;
		// The application context is kept, not the passed context itself, so an Activity passed in
		// is not held for the life of the SDK.
		instance = new FontCenter(context.getApplicationContext(), parameter);
	}

	public static FontCenter getInstance() {
		return instance;
	}

	private FontCenter(Context application, Parameter parameter) {
		this.application = application;
		this.parameter = parameter;
		this.fontHelper = new FontHelper(this);
		// Both folders are given a trailing separator so that file names can be appended directly.
		Constant.SDK_FONT_FOLDER = folder(parameter.getFont_folder());
		Constant.FOLDER_CACHE = folder(parameter.getCache_folder());
		DownloadSQLHelper.init(application);
	}

	private static String folder(String path) {
		// For example "/sdcard/fonts" becomes "/sdcard/fonts/", while "/sdcard/fonts/" is returned
		// unchanged.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * 程序启动时调用：准备统计日志并记录一次启动
	 */
	public void init() {
		MobclickAgent.init(application);
		MobclickAgent.staInit(application);
	}

	public Context getApplication() {
		return application;
	}

	public String getAPP_APPKEY() {
		return APP_APPKEY;
	}

	/**
	 * 设置字体保存目录
	 */
	public void setFolder_font(String folder) {
		// Only Downloaders created after this call use the new folder. An existing Downloader
		// keeps the zip path and unzip folder it was built with.
		Constant.SDK_FONT_FOLDER = folder(folder);
	}

	/**
	 * 下载字体（暂停后再调用即续传）。font 的状态与进度随下载更新；完成后解压为
	 * 字体目录下的 "字体名-zh.ttf" / "字体名-en.ttf"，并写 .meta 供 FontHelper.getLocalFonts 读取。
	 */
	public void downloadFont(FontDownloadCallBack callBack, Font font, Activity activity) {
		DownloadManager manager = DownloadManager.getInstance();
		String url = font.getDownloadUr();
		// Looking up by URL reuses the Downloader of an earlier or paused call, so calling again
		// resumes it instead of starting a second download.
		Downloader downloader = manager.getDownloader(url);
		if (downloader == null) {
			// The file name is the MD5 of the URL, so the same font always maps to the same zip.
			// The same name with .meta is used by UnzipTask.
			String zipPath = Constant.SDK_FONT_FOLDER + MD5Util.getMD5Pass(url) + ".zip";
			downloader = manager.addDownloader(url, zipPath, font);
			// The unzip step is attached only when the Downloader is created, so it is never added
			// twice.
			downloader.setEndTask(new UnzipTask(font, zipPath, Constant.SDK_FONT_FOLDER));
		}
		// 只保留本次的回调
		for (DownloadListener l : new ArrayList<DownloadListener>(downloader.getListeners())) {
			if (l instanceof FontListener) {
				downloader.getListeners().remove(l);
			}
		}
		downloader.putListener(new FontListener(callBack, font));
		manager.start(downloader);
	}

	public void stopDownloadFont(Font font) {
		fontHelper.stopDownloadFont(font);
	}

	public int checkFontManager() {
		return fontHelper.checkFontManager();
	}

	public void downloadFontmanager(FileDownloadCallBack callBack) {
		fontHelper.downloadFontmanager(callBack);
	}

	public void getFontFromFontManager(String fontKey, Activity activity, OnResult onResult) {
		fontHelper.getFontFromFontManager(fontKey, activity, onResult);
	}

	/**
	 * 取字体的缩略图字体（只含字体名几个字的字体文件），缓存在 font.getThumbnailLocalPath()
	 */
	public void getThumbnail(ThumbnailCallBack callBack, final Font font) {
		// The local path is the key for merging requests: callers asking for the same path share
		// one download.
		final String path = font.getThumbnailLocalPath();
		synchronized (thumbnailCallBacks) {
			List<ThumbnailCallBack> waiting = thumbnailCallBacks.get(path);
			// A download for this path is already running; this caller just waits for its result.
			if (waiting != null) {
				waiting.add(callBack);
				return;
			}
			waiting = new ArrayList<ThumbnailCallBack>();
			waiting.add(callBack);
			thumbnailCallBacks.put(path, waiting);
		}
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
					// Any exception is turned into its text, so the waiters receive it through
					// onFailed instead of it ending the thread.
					fontHelper.downloadThumbnail(font.getFontName(), font);
				} catch (Exception e) {
					error = e.toString();
				}
				final String msg = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						List<ThumbnailCallBack> list;
						synchronized (thumbnailCallBacks) {
							// The entry is removed under the lock, so a request made after this
							// point starts a new download rather than joining a finished one.
							list = thumbnailCallBacks.remove(path);
						}
						Typeface typeface = null;
						String err = msg;
						if (err == null) {
							// With no exception, success is still judged by whether the file now
							// exists at the path.
							if (new File(path).exists()) {
								typeface = Typeface.createFromFile(path);
							} else {
								err = "no thumbnail";
							}
						}
						// Every merged caller gets the same Typeface, or the same error message.
						for (ThumbnailCallBack cb : list) {
							if (typeface != null) {
								cb.onSuccessed(font.getFontKey(), typeface);
							} else {
								cb.onFailed(font.getFontKey(), err);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 下载状态转成字体的状态、统计与 FontDownloadCallBack
	 */
	private class FontListener implements DownloadListener {
		private final FontDownloadCallBack callBack;
		private final Font font;

		FontListener(FontDownloadCallBack callBack, Font font) {
			this.callBack = callBack;
			this.font = font;
		}

		private void progress(DownloadInfo info) {
			if (info.getFileSize() > 0) {
				// Gives a whole percent. For example 512 of 2048 bytes gives 51200 / 2048 = 25.
				// The 100L makes the product a long, and progress is left as it was while the file
				// size is not yet known (0 or less).
				font.setDownloadProgress((int) (info.getComplete() * 100L / info.getFileSize()));
			}
		}

		public void prepared(DownloadInfo info) {
			font.setFontState(FontStatus.PREPARE);
			MobclickAgent.staDownloadPrepare(application, font);
			callBack.onStart(font.getFontKey());
		}

		public void waited(DownloadInfo info) {
			font.setFontState(FontStatus.WAIT);
			MobclickAgent.staDownloadWait(application, font);
			callBack.waited(font.getFontKey());
		}

		public void processing(DownloadInfo info) {
			font.setFontState(FontStatus.PROCESS);
			progress(info);
			callBack.onUpgrade(font.getFontKey(), info.getComplete(), info.getFileSize());
		}

		public void paused(Downloader downloader, DownloadInfo info) {
			font.setFontState(FontStatus.PAUSE);
			progress(info);
			MobclickAgent.staDownloadPaused(application, font);
			callBack.paused(font.getFontKey());
		}

		public void canceled(Downloader downloader, DownloadInfo info) {
			font.setFontState(FontStatus.CANCEL);
			// A canceled download starts again from zero, so the shown progress is reset.
			font.setDownloadProgress(0);
			MobclickAgent.staDownloadCancel(application, font);
			callBack.canceled(font.getFontKey());
		}

		public void failed(Downloader downloader, DownloadInfo info, int what) {
			font.setFontState(FontStatus.FAILED);
			MobclickAgent.staDownloadFailed(application, font);
			callBack.onFailed(font.getFontKey(), what, "字体下载失败");
		}

		public void successed(Downloader downloader, DownloadInfo info) {
			font.setFontState(FontStatus.SUCCESS);
			// With downloaded set, getFontState reports SUCCESS for this session's finish and
			// LOCAL for any other state.
			font.setDownloaded(true);
			font.setDownloadProgress(100);
			MobclickAgent.staDownloadSuccess(application, font);
			// The Chinese path is empty when the archive held only an English font.
			callBack.onSuccessed(font.getFontKey(), font.getZhLocalPath());
		}
	}

	/**
	 * 下载完成后解压：名字以 "-en.ttf" 结尾的为英文字体，其余第一个 .ttf 为中文字体；再写 .meta
	 */
	private static class UnzipTask implements EndTask {
		private final Font font;
		private final String zipPath;
		private final String folder;

		UnzipTask(Font font, String zipPath, String folder) {
			this.font = font;
			this.zipPath = zipPath;
			this.folder = folder;
		}

		@Override
		public void run() {
			// The output names come from the font name, not from the names inside the zip.
			String zhPath = folder + font.getFontName() + "-zh.ttf";
			String enPath = folder + font.getFontName() + "-en.ttf";
			boolean hasZh = false;
			boolean hasEn = false;
			ZipFile zip = null;
			try {
				zip = new ZipFile(zipPath);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Only the last path part is used, lowercased. "fonts/Foo-EN.TTF" becomes
					// "foo-en.ttf" and counts as English, while "Bar.ttf" counts as Chinese.
					String name = new File(entry.getName()).getName().toLowerCase();
					if (entry.isDirectory() || !name.endsWith(".ttf")) {
						continue;
					}
					boolean en = name.endsWith("-en.ttf");
					// The first matching entry of each kind wins; later .ttf files of the same
					// kind are skipped.
					if (en ? hasEn : hasZh) {
						continue;
					}
					copy(zip.getInputStream(entry), en ? enPath : zhPath);
					if (en) {
						hasEn = true;
					} else {
						hasZh = true;
					}
				}
			} catch (IOException e) {
				// Any read or write error counts as failure, even if one file had already been
				// extracted.
				hasZh = hasEn = false;
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (IOException e) {
					}
				}
			}
			// The exception stops the .meta from being written for an archive with no usable font.
			if (!hasZh && !hasEn) {
				// 坏的压缩包删掉，下次重新下载
				new File(zipPath).delete();
				throw new IllegalStateException("no font in " + zipPath);
			}
			// .meta 里的路径与预览地址都不能为 null（读取时按必有处理）
			font.setZhLocalPath(hasZh ? zhPath : "");
			font.setEnLocalPath(hasEn ? enPath : "");
			if (font.getThumbnailUrl() == null) {
				font.setThumbnailUrl("");
			}
			font.setDownloadDate(System.currentTimeMillis());
			// The .meta name is the MD5 of the download URL, the same base name as the zip.
			JsonUtil.saveFontJsonStr(font, folder + MD5Util.getMD5Pass(font.getDownloadUr()) + ".meta");
		}

		private static void copy(InputStream in, String path) throws IOException {
			OutputStream out = null;
			try {
				out = new FileOutputStream(path);
				// Copies in 8 KB chunks until read returns -1 at the end of the entry.
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Both streams are closed here, including the entry stream the caller opened.
				IOUtils.closeStream(out);
				IOUtils.closeStream(in);
			}
		}
	}
}
