/*
 * Stores each download thread's progress in the per-thread table of the database opened by
 * DownloadSQLHelper, keyed by URL and thread id. saveInfos writes a full set of rows, updateInfo
 * later rewrites only the done size and status, getInfos reads them back for a resume, and delete
 * drops them. One lazily built instance is shared, and its synchronized methods let one call run
 * at a time.
 */
package com.torberio.font.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 各下载线程的进度记录，供暂停后或重启后续传。下载线程与主线程都会调用，方法都同步。
 */
public class SingleDownloadSQLHelper {

	private static SingleDownloadSQLHelper instance;

	/**
	 * Synchronized so that two threads calling this at the same time cannot each build an
	 * instance.
	 */
	public static synchronized SingleDownloadSQLHelper getInstance() {
		if (instance == null) {
			instance = new SingleDownloadSQLHelper();
		}
		return instance;
	}

	private SQLiteDatabase db() {
		// Fetched again on each call rather than kept in a field, so every method uses whatever
		// database DownloadSQLHelper currently returns.
		return DownloadSQLHelper.getInstance().getWritableDatabase();
	}

	public synchronized void saveInfos(List<SingleDownloadInfo> infos) {
		SQLiteDatabase db = db();
		// All rows go in one transaction. If any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row, so a thread set is never half saved.
		db.beginTransaction();
		try {
			for (SingleDownloadInfo info : infos) {
				ContentValues values = values(info);
				values.put("url", info.getUrl());
				values.put("thread_id", info.getThreadId());
				values.put("start_pos", info.getStartPosition());
				values.put("end_pos", info.getEndPosition());
				// With CONFLICT_REPLACE, a row that breaks a unique constraint of the table
				// replaces the old row instead of failing.
				db.insertWithOnConflict(DownloadSQLHelper.TABLE_SINGLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized boolean isHasInfos(String url) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + DownloadSQLHelper.TABLE_SINGLE + " WHERE url = ?", new String[] { url });
		try {
			// COUNT(*) always yields one row, so moveToFirst only guards the read; any count above
			// zero means rows exist for the URL.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public synchronized List<SingleDownloadInfo> getInfos(String url) {
		List<SingleDownloadInfo> list = new ArrayList<SingleDownloadInfo>();
		// Rows come back ordered by thread_id, so the list follows the thread order; a URL with no
		// rows gives an empty list.
		Cursor c = db().rawQuery("SELECT thread_id, start_pos, end_pos, complete_size, status FROM " + DownloadSQLHelper.TABLE_SINGLE + " WHERE url = ? ORDER BY thread_id", new String[] { url });
		try {
			while (c.moveToNext()) {
				// tempPath is passed as null because the constructor does not use it.
				list.add(new SingleDownloadInfo(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), url, c.getInt(4), null));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void updateInfo(SingleDownloadInfo info) {
		// values() holds only complete_size and status, so the start and end positions of the row
		// stay as they are.
		db().update(DownloadSQLHelper.TABLE_SINGLE, values(info), "url = ? AND thread_id = ?", new String[] { info.getUrl(), String.valueOf(info.getThreadId()) });
	}

	public synchronized void delete(String url) {
		db().delete(DownloadSQLHelper.TABLE_SINGLE, "url = ?", new String[] { url });
	}

	/**
	 * Shared by saveInfos and updateInfo. saveInfos adds the key and range columns itself.
	 */
	private static ContentValues values(SingleDownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("complete_size", info.getCompleleteSize());
		values.put("status", info.getDownloadStatus());
		return values;
	}
}
