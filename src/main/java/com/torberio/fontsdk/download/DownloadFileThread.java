/*
 * Downloads one URL to a file on a pool thread and reports progress through FileDownloadCallBack.
 * It fails at once when there is no network or no external storage. Otherwise it streams the HTTP
 * body through a buffer into a RandomAccessFile, flushing in blocks of about 160 KB. Start,
 * progress, success and failure are posted to a Handler so those callbacks run on its thread.
 * Every run ends with a call to DownloadFileManager.downloadFinish.
 */
package com.torberio.fontsdk.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.torberio.fontsdk.Constant;
import com.torberio.fontsdk.callback.FileDownloadCallBack;
import com.torberio.fontsdk.http.HttpRequestService;
import com.torberio.fontsdk.util.IOUtils;
import com.torberio.fontsdk.util.MD5Util;
import com.torberio.fontsdk.util.NetworkTools;
import com.torberio.fontsdk.util.SDCardUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpException;

/**
 * Extends Thread, but the manager runs it as a Runnable on its pool, so run() executes on a pool
 * thread.
 */
public class DownloadFileThread extends Thread {

	private static final String ACCEPT = "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*";
	private Context ctx;
	private String url;
	/**
	 * 下载回调
	 */
	private FileDownloadCallBack callback;
	private static final int DOWNLOAD_START = 0X01;
	private static final int DOWNLOAD_SUCCESS = 0X02;
	private static final int DOWNLOAD_FAILURE = 0X03;
	private static final int DOWNLOAD_LOAD = 0X04;

	/**
	 * Total length and bytes written so far, set on the worker thread and read by the handler when
	 * a DOWNLOAD_LOAD message arrives, so a reported value may already be out of date.
	 */
	private long count;
	private long current;
	/**
	 * 保存路径
	 */
	private String filepath;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, i.e.
	 * the caller of startDownload. That thread must have a Looper, and onStart, onSuccess,
	 * onFailure and onLoading all run on it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				callback.onStart();
				break;
			case DOWNLOAD_SUCCESS:
				callback.onSuccess((String) msg.obj);
				break;
			case DOWNLOAD_FAILURE:
				callback.onFailure((Exception) msg.obj);
				break;
			case DOWNLOAD_LOAD:
				callback.onLoading(count, current);
				break;
			}
		};
	};

	DownloadFileThread(Context mctx, String url, String filepath, FileDownloadCallBack callback) {
		this.ctx = mctx;
		this.url = url;
		this.filepath = filepath;
		this.callback = callback;
	}

	@Override
	public void run() {
		// When checkNetworkStatus returns -1, onFailure gets an exception with an empty message
		// and the URL is released.
		if (NetworkTools.checkNetworkStatus(ctx) == -1) {
			Message msg = new Message();
			msg.what = DOWNLOAD_FAILURE;
			msg.obj = new Exception("");
			handler.sendMessage(msg);
			DownloadFileManager.getInstance(ctx).downloadFinish(url);
			return;
		}
		if (!SDCardUtils.externalMemoryAvailable()) {
			Message msg = new Message();
			msg.what = DOWNLOAD_FAILURE;
			msg.obj = new RuntimeException("SDCard can not use");
			handler.sendMessage(msg);
			DownloadFileManager.getInstance(ctx).downloadFinish(url);
			return;
		}

		// onStart fires only after the network and storage checks both pass.
		handler.sendEmptyMessage(DOWNLOAD_START);

		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Accept", ACCEPT);
			headers.put("Accept-Language", "zh-CN");
			headers.put("Charset", "UTF-8");
			headers.put("Connection", "Keep-Alive");

			HttpRequestService httpService = new HttpRequestService(ctx);

			httpService.downFile(url, headers, new HttpRequestService.OnFileDownload() {
				@Override
				public void sendMessage(InputStream inputStream, long contentlength, Header enconding, String url) {
					try {

						// Failing to create the directory sends a failure and returns before any
						// bytes are read.
						initDownloadDir();
					} catch (Exception e1) {
						e1.printStackTrace();
						Message msg = new Message();
						msg.what = DOWNLOAD_FAILURE;
						msg.obj = e1;
						handler.sendMessage(msg);
						return;
					}

					// count is set before the first progress message, so onLoading always sees the
					// total.
					count = contentlength;
					RandomAccessFile threadfile = null;
					ByteArrayOutputStream bos = null;
					byte buffer[] = new byte[Constant.HTTP_SOCKET_BUFFER_SIZE];
					long currersize = 0;
					long templen = 0;
					int len = 0;

					// When inputStream is null, nothing is read and no success or failure message
					// is sent.
					if (inputStream != null) {
						try {
							// "rwd" writes file content synchronously, and writing starts at
							// offset 0.
							threadfile = new RandomAccessFile(filepath, "rwd");
							bos = new ByteArrayOutputStream();

							while ((len = inputStream.read(buffer, 0, Constant.HTTP_SOCKET_BUFFER_SIZE)) != -1) {
								bos.write(buffer, 0, len);
								currersize += len;
								templen += len;
								// flush the buffered data to the file every 160 KB
								if (templen >= 5 * 32 * 1024) {
									threadfile.write(bos.toByteArray());
									bos.reset();
									templen = 0;
									current = currersize;
									handler.sendEmptyMessage(DOWNLOAD_LOAD);
								}
							}
							// Writes the tail left after the last flush; for a 400 KB body this is
							// the data after the final block of about 160 KB.
							threadfile.write(bos.toByteArray());

							// Success requires at least contentlength bytes; a stream that ends
							// sooner is a failure. If the length is unknown (-1), any completed
							// stream counts.
							if (currersize >= contentlength) {
								Message msg = new Message();
								msg.what = DOWNLOAD_SUCCESS;
								msg.obj = filepath;
								handler.sendMessage(msg);
								// handleFile runs directly on the worker thread, right after the
								// success message is posted, so it may run before onSuccess.
								callback.handleFile(filepath);
							} else {
								// The IOException thrown here is caught below and reported as a
								// failure.
								throw new IOException("stream ended after " + currersize + " of " + contentlength + " bytes");
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = DOWNLOAD_FAILURE;
							msg.obj = e;
							handler.sendMessage(msg);
						} catch (IOException e) {
							Message msg = new Message();
							msg.what = DOWNLOAD_FAILURE;
							msg.obj = e;
							handler.sendMessage(msg);
							e.printStackTrace();
						} finally {
							IOUtils.closeStream(threadfile);
							IOUtils.closeStream(bos);
							if (buffer != null) {
								buffer.clone();
							}
						}
					}

				}
			}, true);
		} catch (HttpException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = DOWNLOAD_FAILURE;
			msg.obj = e;
			handler.sendMessage(msg);
		} finally {
			// Releases the URL in the manager once downFile returns or throws, whatever the
			// outcome.
			DownloadFileManager.getInstance(ctx).downloadFinish(url);
		}

	}

	/**
	 * 创建保存路径目录
	 * 
	 * @throws Exception
	 */
	private void initDownloadDir() throws Exception {
		// With no path given, the file goes to the external Download folder named by the MD5 of
		// the URL. The field is reassigned, so the file writer and the success message use this
		// path.
		if (filepath == null || "".equals(filepath))
			filepath = Environment.getExternalStorageDirectory() + "/Download/" + MD5Util.getMD5Pass(url);
		// The parent directory is everything before the last '/'. A path with no '/' makes
		// substring throw, which the caller reports as a failure.
		String path = filepath.substring(0, filepath.lastIndexOf("/"));
		File downloaddir = new File(path);
		if (!downloaddir.exists()) {
			downloaddir.mkdirs();
		}
	}

}
