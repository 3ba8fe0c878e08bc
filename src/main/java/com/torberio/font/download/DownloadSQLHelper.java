/*
 * Singleton SQLite helper for download records. One table has a row per URL and the other a row
 * per URL and thread id. getInstance returns null until init runs. saveInfo inserts or replaces a
 * URL's row, and delete drops it.
 */
package com.torberio.font.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录库（fontsdk_download.db）：download_info 每个下载一行，single_download_info 每个下载线程一行
 * （后者由 SingleDownloadSQLHelper 读写）。使用前由 FontCenter.initFontCenter 调用 init。
 */
public class DownloadSQLHelper extends SQLiteOpenHelper {

	static final String TABLE_SINGLE = "single_download_info";
	private static final String TABLE = "download_info";

	private static DownloadSQLHelper instance;

	public static synchronized void init(Context context) {
		if (instance != null) {
			// Calling init again closes the old helper's database before replacing it.
			instance.close();
		}
		// The application context keeps the helper from holding an activity.
		instance = new DownloadSQLHelper(context.getApplicationContext());
	}

	public static synchronized DownloadSQLHelper getInstance() {
		return instance;
	}

	private DownloadSQLHelper(Context context) {
		// Database file name and schema version 1.
		super(context, "fontsdk_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, so each download has at most one row.
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, save_path TEXT, file_size INTEGER, complete INTEGER, status INTEGER)");
		// The composite key allows one row per thread for each URL.
		db.execSQL("CREATE TABLE " + TABLE_SINGLE + " (url TEXT, thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, complete_size INTEGER, status INTEGER, PRIMARY KEY (url, thread_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void saveInfo(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("url", info.getUrlStr());
		values.put("save_path", info.getSavePath());
		values.put("file_size", info.getFileSize());
		values.put("complete", info.getComplete());
		values.put("status", info.getStatus());
		// CONFLICT_REPLACE overwrites the existing row for the same URL, so repeated saves update
		// the progress.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void delete(DownloadInfo info) {
		// Removes only the download_info row; the per-thread rows live in the other table.
		getWritableDatabase().delete(TABLE, "url = ?", new String[] { info.getUrlStr() });
	}
}
