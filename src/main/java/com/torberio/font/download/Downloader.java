/*
 * Downloads one URL into a temporary file through HTTP Range requests, one DownloadThread per
 * part, and saves each part's progress through SingleDownloadSQLHelper and the task through
 * DownloadSQLHelper so a later start can resume. start() either reports an existing save file as
 * complete, or runs initLoadInfo on a background task to split a new download or restore saved
 * parts, then resume() starts threads for parts not running or complete. Part threads write under
 * the Downloader lock, and notifyChanged folds their statuses into the task status.
 * DownloadHandler on the main looper turns that status into listener callbacks, and status 5
 * triggers excuteEnd to move the temp file to the save path. pause() bumps a counter so threads
 * started earlier stop writing.
 */
package com.torberio.font.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torberio.font.download.utils.DownloadFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载类 处理一个下载任务。有子线程的下载进度，下载完成等的处里。有线程的创建等的处理。
 */
public class Downloader {

	private static final int DEFAULT_THREAD_COUNT = 1; // 默认的线程个数
	/**
	 * Size of each read buffer, and also the progress step: notifyChanged only broadcasts progress
	 * after more than this many new bytes.
	 */
	private static final int DEFAULT_DOWNLOAD_BYTES = 100 * 1024;

	private DownloadInfo loadInfo; // 下载的文件的信息，包括大小，下载完的大小等基本信息
	private int threadCount = DEFAULT_THREAD_COUNT; // 下载的线程数
	private DownloadSQLHelper downloadSQLHelper; // 下载基础信息DBhelper
	private SingleDownloadSQLHelper singleDownloadSQLHelper; // 单个下载进度一个db的helper
	private int priority = Thread.MIN_PRIORITY; // 线程优先级
	/**
	 * Filled by initLoadInfo and emptied by delete(); resume, pause and cancel walk it under the
	 * Downloader lock.
	 */
	private List<SingleDownloadInfo> infos = new ArrayList<SingleDownloadInfo>(); // 下载信息分化。分成n个
	/**
	 * Set true on the main thread only after an init that found a positive size; delete() clears
	 * it, and part threads stop at their next read once it is false.
	 */
	private volatile boolean isInit = false; // 是否经过初始化

	private List<DownloadListener> listeners = new ArrayList<DownloadListener>();

	private Handler mHandler;

	private EndTask task; // 下载结束后执行的操作

	/**
	 * Set on the main thread when status 5 is first handled; while true, start, pause and cancel
	 * return at once. A failed end step resets it so a later status 5 can retry.
	 */
	private boolean isExcuteEndTask = false; // 是否执行了下载结束后处理的操作

	/**
	 * Each DownloadThread copies this when created; a thread whose copy no longer matches stops
	 * without writing.
	 */
	private volatile int pauses = 0; // 暂停的次数，暂停前开始的下载线程不再写入

	Downloader(String urlStr, String savePath) {
		// A size of -1 stands until initConnect or the restore in initLoadInfo sets the real size.
		this(urlStr, savePath, DEFAULT_THREAD_COUNT, -1);
	}

	/**
	 * 
	 * @param urlStr
	 *            下载url
	 * @param savePath
	 *            保存路径
	 * @param threadCount
	 *            线程数量
	 * @param fileSize
	 *            文件大小
	 */
	private Downloader(String urlStr, String savePath, int threadCount,
			int fileSize) {
		loadInfo = new DownloadInfo(fileSize, 0, urlStr, savePath, 0);
		this.threadCount = threadCount;
		// Bound to the main looper, so listener callbacks and excuteEnd start on the main thread
		// whichever thread sends the message.
		mHandler = new DownloadHandler(Looper.getMainLooper());
		singleDownloadSQLHelper = SingleDownloadSQLHelper.getInstance();
		downloadSQLHelper = DownloadSQLHelper.getInstance();
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setEndTask(EndTask task) {
		this.task = task;
	}

	private void excuteEnd(final DownloadListener listener) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the main thread: if the save file already exists the temp file is
				// dropped, otherwise the temp file is renamed to the save path. On success the
				// records are deleted before the EndTask runs, still on the background thread.
				try {
					boolean isOK=false;
					File sourceFile = new File(loadInfo.getTempPath());
					File targetFile = new File(loadInfo.getSavePath());
					if(targetFile.exists()){
						if(sourceFile.exists()){
							sourceFile.delete();
						}
						isOK=true;
					}else{
						isOK = sourceFile.renameTo(targetFile);
					}
					if (isOK) {
						delete();
						if (task != null) {
							task.run();
						}
					}
					return isOK;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).successed(Downloader.this, loadInfo);
					}
				} else {
					// Status 8 with message 5 reaches listeners as failed with code 5, and unlike
					// status 6 it does not delete the temp file or records.
					isExcuteEndTask = false;
					loadInfo.setStatus(8);
					mHandler.sendEmptyMessage(5);
				}

			}
		}.execute();

	}

	public void putListener(DownloadListener listener) {
		// A duplicate is ignored; a new listener at once gets a message 100 that reports the
		// current status to it alone.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			notifyInfo(listener);
		}
	}

	public List<DownloadListener> getListeners() {
		return listeners;
	}

	public DownloadInfo getLoadInfo() {
		return loadInfo;
	}

	/**
	 * 是否已经下载完成。 判断保存的文件是否存在
	 * 
	 * @return 是否下载完成
	 */
	private boolean isComplate() {
		// Only existence is checked, so any file already at the save path counts as a finished
		// download.
		File file = new File(loadInfo.getSavePath());
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加载下载信息
	 */
	private boolean initLoadInfo() {
		// Runs on a background thread. For a new download the size is split evenly and the last
		// part takes the rest: size 1000 with 3 threads gives range 333 and parts 0–332, 333–665
		// and 666–999.
		infos.clear();
		if (isFirst()) {
			boolean isSuccessed = initConnect();
			if (!isSuccessed) {
				return false;
			}
			int range = loadInfo.getFileSize() / threadCount; // 根据线程数量分配范围
			for (int i = 0; i < threadCount - 1; i++) { // 根据不同信息构建多个信息类  每个线程一个
				SingleDownloadInfo info = new SingleDownloadInfo(i, i * range,
						(i + 1) * range - 1, 0, loadInfo.getUrlStr(),
						0, loadInfo.getTempPath());
				infos.add(info);
			}
			// 不同线程下载不同大小的范围，这儿条用生成线程时要使用最后一个线程 用于完成资源的末尾
			SingleDownloadInfo info = new SingleDownloadInfo(threadCount - 1,
					(threadCount - 1) * range, loadInfo.getFileSize() - 1, 0,
					loadInfo.getUrlStr(), 0,
					loadInfo.getTempPath());
			infos.add(info);
			singleDownloadSQLHelper.saveInfos(infos);// 将初始化的下载数据存到本地
			downloadSQLHelper.saveInfo(loadInfo);
			notifyChanged();
		} else {
			if (loadInfo == null||infos.size()<1) {
			  // The task size is rebuilt as the sum of part lengths and the done count as the sum
			  // of part progress, since loadInfo was built with size -1.
			  infos.addAll(singleDownloadSQLHelper.getInfos(loadInfo.getUrlStr()));
			  int compeleteSize=0;
			  loadInfo.setFileSize(0);
			  for(SingleDownloadInfo info:infos){
				  loadInfo.setFileSize(loadInfo.getFileSize()+info.getEndPosition()-info.getStartPosition()+1);
				  compeleteSize+=info.getCompleleteSize();
				  // Restored parts at status 2 or above are stored as paused (3), so resume starts
				  // a thread for them again. A complete part (5) keeps its status.
				  if(info.getDownloadStatus()>=2&&info.getDownloadStatus()!=5){
					  info.setDownloadStatus(3);
					  singleDownloadSQLHelper.updateInfo(info);
				  }
			  }
			  loadInfo.setComplete(compeleteSize);
			  // The restored task shows as paused until resume sets status 2.
			  loadInfo.setStatus(3);
			}
		}
		return true;
	}

	/**
	 * 连接获取文件大小，并创建临时文件
	 */
	private boolean initConnect() {
		try {
			URL url = new URL(loadInfo.getUrlStr());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Encoding", "identity");
			// getContentLength returns -1 when the server sends no length; the temp file is sized
			// only for a positive length so part threads can seek into it.
			loadInfo.setFileSize(connection.getContentLength());
			File file = new File(loadInfo.getTempPath());
			DownloadFileUtil.checkAndCreateFile(file);
			if (loadInfo.getFileSize() > 0) {
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				accessFile.setLength(loadInfo.getFileSize());
				accessFile.close();
			}
			connection.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断是否是首次下载，本地没有下载的进度记录
	 * 
	 * @return 是否首次下载
	 */
	private boolean isFirst() {
		// No saved parts means a fresh start, and any stale temp file is removed; saved parts
		// without a temp file are wiped and also count as fresh. Only records plus temp file mean
		// resume.
		boolean isInDB = singleDownloadSQLHelper.isHasInfos(loadInfo
				.getUrlStr());
		File file = new File(loadInfo.getTempPath());
		
		if (!isInDB) {
			if (file.exists()) {
				file.delete();
			}
			return true;
		} else {
			if (!file.exists()) {
				delete();
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除下载记录和临时文件
	 */
	private synchronized void delete() {
		// Clears parts, both record tables and the temp file; with isInit false, running part
		// threads stop at their next read.
		infos.clear();
		downloadSQLHelper.delete(loadInfo);
		singleDownloadSQLHelper.delete(loadInfo.getUrlStr());
		DownloadFileUtil.checkAndDelFile(loadInfo.getTempPath());
		isInit = false;
	}

	/**
	 * 开始下载
	 */
	synchronized void start() {
		// Status 5 sent from here leads the handler into excuteEnd, which finds the save file
		// present and only drops the temp file.
		if(isExcuteEndTask){
			return;
		}
		if (isComplate()) {
			File file = new File(loadInfo.getSavePath());
			loadInfo.setStatus(5);
			loadInfo.setFileSize((int) file.length());
			loadInfo.setComplete(loadInfo.getFileSize());
			notifyInfo();
		} else if (!isInit) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					return initLoadInfo();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						// A non-positive size, such as -1 for an unknown length, is reported as
						// failure code 3; a failed connect gives code 6.
						if (loadInfo.getFileSize() <= 0) {
							loadInfo.setStatus(6);
							mHandler.sendEmptyMessage(3);
						} else {
							isInit = true;
							resume();
						}

					} else {
						loadInfo.setStatus(6);
						mHandler.sendEmptyMessage(6);
					}
				}
			}.execute();
		} else {
			resume();
		}

	}

	/**
	 * 创建下载线程 并开启下载该资源
	 */
	private synchronized void resume() {
		// Parts at status 0 are moved to 1 and saved first; any exception here is swallowed, so
		// threads started before it keep running.
		try {
			for (SingleDownloadInfo info : infos) {
				if(info.getDownloadStatus()==0){
					info.setDownloadStatus(1);
					singleDownloadSQLHelper.updateInfo(info);
				}
				loadInfo.setStatus(2);
				// Parts already at status 2 are skipped, so calling resume again never starts a
				// second thread for a running part. Complete parts (5) are skipped too.
				if (info.getDownloadStatus() != 2 && info.getDownloadStatus() != 5) {
					info.setDownloadStatus(2);
					Thread thread = new DownloadThread(info);
					thread.setPriority(priority);
					thread.start();
				}
			}
			notifyChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * 暂停下载
	 */
	synchronized void pause() {
		if(isExcuteEndTask){
			return;
		}
		// Every part, complete ones included, is stored as 3.
		pauses++;
		for (SingleDownloadInfo info : infos) {
			info.setDownloadStatus(3);
			singleDownloadSQLHelper.updateInfo(info);
		}
		loadInfo.setStatus(3);
		notifyInfo();
	}

	/**
	 * 放弃未下载完的下载任务，并删除本地的缓存文件
	 */
	synchronized void cancel() {
		if(isExcuteEndTask){
			return;
		}
		// Parts and task go to 4; running threads stop at their next read, and the handler deletes
		// the temp file and records before calling canceled.
		for (SingleDownloadInfo info : infos) {
			info.setDownloadStatus(4);
			singleDownloadSQLHelper.updateInfo(info);
		}
		loadInfo.setStatus(4);
		notifyInfo();
	}

	private void notifyInfo(DownloadListener listener) {

		// Message 100 targets one listener and message 0 reaches all; the handler reads the status
		// when the message is delivered, not when it is sent.
		if (listener != null) {
			Message msg = Message.obtain();
			msg.what = 100;
			msg.obj = listener;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(0);
		}

	}

	void notifyInfo() {
		notifyInfo(null);
	}

	private class DownloadThread extends Thread {
		private SingleDownloadInfo downloadInfo;
		/**
		 * Captured while resume holds the Downloader lock, so it matches the pause count at the
		 * time the thread was started.
		 */
		private final int pausesAtStart = pauses;

		private DownloadThread(SingleDownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile outputFile = null;
			InputStream is = null;
			try {
				URL url = new URL(downloadInfo.getUrl());
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "identity");
				// Without the temp file the part restarts from its first byte.
				if (!DownloadFileUtil.isFileExist(loadInfo.getTempPath())) {
					downloadInfo.setCompleleteSize(0);
				}
				// The request and seek resume after the bytes already saved: start 333, done 100,
				// end 665 gives bytes=433-665 and a seek to 433.
				connection.setRequestProperty("Range",
						"bytes="
								+ (downloadInfo.getStartPosition() + downloadInfo
										.getCompleleteSize()) + "-"
								+ downloadInfo.getEndPosition());
				outputFile = new RandomAccessFile(loadInfo.getTempPath(), "rwd");
				outputFile.seek(downloadInfo.getStartPosition()
						+ downloadInfo.getCompleleteSize());
				is = connection.getInputStream();
				byte buffer[] = new byte[DEFAULT_DOWNLOAD_BYTES];
				while (true) {
					int length = is.read(buffer);
					// pause() waits for this block, so once it returns no older thread writes or
					// counts bytes, and the part thread that a resume starts reads a settled size.
					synchronized (Downloader.this) {
						// 本段未下完流就结束了（连接中断），按失败处理
						if (length == -1 && downloadInfo.getDownloadStatus() == 2 && pauses == pausesAtStart) {
							throw new IOException("stream ended before the part was complete");
						}
						// Status 3 or higher (paused, canceled, complete, failed) stops every part
						// thread after its current read. So does a pause since the thread started: a
						// resume has started another thread for the part.
						if (length == -1 || loadInfo.getStatus() >= 3 || pauses != pausesAtStart) {
							break;
						}
						if (!isInit) {
							break;
						}
						outputFile.write(buffer, 0, length);
						downloadInfo.setCompleleteSize(downloadInfo
								.getCompleleteSize() + length);
						// A part's length is end minus start plus one, so part 333–665 is complete
						// after 333 bytes.
						if (downloadInfo.getCompleleteSize() >= downloadInfo
								.getEndPosition() - downloadInfo.getStartPosition() + 1) {
							downloadInfo.setDownloadStatus(5);
						}
						singleDownloadSQLHelper.updateInfo(downloadInfo);
						if (loadInfo.getStatus() == 2) {
							notifyChanged();
						}
					}
				}
			} catch (Exception e) {
				// Deletes the temp file and records; only the first failing thread sets status 6
				// and sends message 4, which listeners get as failure code 4.
				e.printStackTrace();
				delete();
				if (loadInfo.getStatus() != 6) {
					loadInfo.setStatus(6);
					mHandler.sendEmptyMessage(4);
				}
			} finally {
				// Saves the part's last progress whether the loop broke or threw.
				singleDownloadSQLHelper.updateInfo(downloadInfo);

				try {
					if (is != null) {
						is.close();
					}
					if (outputFile != null) {
						outputFile.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private synchronized void notifyChanged() {
		// Parts are skipped while the task is paused or canceled. Otherwise the task takes the
		// status of the first part that is failed, canceled or running, or else the last part's:
		// parts 5, 2, 5 give 2, and 5, 5, 5 give 5.
		if (loadInfo.getStatus() == 5) {
			notifyInfo();
		} else {
			if(infos.size()<1||loadInfo.getStatus()==3||loadInfo.getStatus()==4){
				return;
			}
			int status = infos.get(0).getDownloadStatus();
			for (SingleDownloadInfo info : infos) {
				status=info.getDownloadStatus();
				// 遇到失败、取消或下载中的子任务时以其状态为准
				if(info.getDownloadStatus()==6||info.getDownloadStatus()==4||info.getDownloadStatus()==2){
					break;
				}
				
			}
			loadInfo.setStatus(status);
			
			// Status 4 or more, including 5 once every part is done, is broadcast at once; status
			// 5 then starts excuteEnd in the handler.
			if (loadInfo.getStatus() >= 4) {
				mHandler.sendEmptyMessage(0);
				return;
			} else {
				int complete = 0;
				for (SingleDownloadInfo info : infos) {
					complete += info.getCompleleteSize();
				}
				loadInfo.setComplete(complete);
				// Progress is broadcast only after more than 100 KiB beyond the last broadcast
				// value.
				if (loadInfo.getComplete() - loadInfo.getLastComplete() > DEFAULT_DOWNLOAD_BYTES) {
					loadInfo.setLastComplete(loadInfo.getComplete());
					mHandler.sendEmptyMessage(0);
				}
				return;
			}
		}
	}

	/**
	 * Maps the task status at delivery to a listener callback and passes msg.what as the failure
	 * code. Canceled and failed delete the download first; status 5 starts excuteEnd once, and
	 * successed later reaches every listener.
	 */
	private class DownloadHandler extends Handler {

		private DownloadHandler(Looper looper) {
			super(looper);
		}

		private void notify(Message msg, DownloadListener listener) {
			if (listener != null) {
				switch (loadInfo.getStatus()) {
				case 0:
					listener.prepared(loadInfo);
					break;
				case 1:
					listener.waited(loadInfo);
					break;
				case 2:
					listener.processing(loadInfo);
					break;
				case 3:
					listener.paused(Downloader.this, loadInfo);
					break;
				case 4:
					delete();
					listener.canceled(Downloader.this, loadInfo);
					break;
				case 6:
					delete();
					listener.failed(Downloader.this, loadInfo, msg.what);
					break;
				case 5:
					if (!isExcuteEndTask) {
						isExcuteEndTask = true;
						excuteEnd(listener);
					}
					break;
				case 8:
					listener.failed(Downloader.this, loadInfo, msg.what);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void dispatchMessage(Message msg) {

			// Message 100 carries one listener in obj; any other code is sent to every listener.
			if (msg.what == 100) {
				DownloadListener tempListener = (DownloadListener) msg.obj;
				notify(msg, tempListener);
			} else {
				for (int i = 0; i < listeners.size(); i++) {
					notify(msg, listeners.get(i));
				}
			}
		}
	}
}
