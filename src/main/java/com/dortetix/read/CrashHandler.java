/*
 * Installs itself as the process-wide default uncaught-exception handler, writes one UTF-8 log
 * file per crash into the directory given to init, and then passes the crash on to the handler
 * that was installed before it. init must run before a crash so that the directory, the version
 * name and the previous handler are set. getInstance creates the single instance lazily under the
 * class lock. Errors while logging are caught, so the previous handler still runs.
 */
package com.dortetix.read;

import android.content.Context;
import android.os.Build;

import com.dortetix.read.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写成日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mCrashDir;
	private String mVersionName = "";

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context, String crashDir) {
		mCrashDir = crashDir;
		try {
			mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			DebugLog.e(TAG, "versionName: " + e);
		}
		// Comparing with the current default stops a second init from storing this handler as its
		// own predecessor, which would make uncaughtException call itself without end.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			writeLog(thread, ex);
		} catch (Exception e) {
			DebugLog.e(TAG, "写崩溃日志失败: " + e);
		}
		// With no earlier handler the crash ends here once it is logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		pw.println("version=" + mVersionName);
		pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
		pw.println("thread=" + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		File dir = new File(mCrashDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name uses the millisecond value of the same Date as the time= line, so the name
		// and the contents agree.
		String name = "crash-" + now.getTime() + ".log";
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(sw.toString().getBytes("UTF-8"));
		} finally {
			// Closing in finally releases the stream even when the write fails; the exception
			// still reaches uncaughtException, which logs it.
			out.close();
		}
	}
}
