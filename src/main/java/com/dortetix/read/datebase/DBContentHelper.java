/*
 * Stores online chapter records in one SQLite table named chapter and reads them back.
 * insertChapterList writes a whole list in one transaction, using each entry's list position as
 * its id. getChapterList rebuilds OnlineChapterInfo objects by column position, so the column
 * order in onCreate and in both methods must stay in step. updateStatus finds a row by that
 * position id, updateIsVip finds rows by chapterid, and fetchPlacesCount returns the row count.
 * Each method opens the database through SQLiteOpenHelper, which creates the table on first use.
 */
package com.dortetix.read.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dortetix.read.entity.OnlineChapterInfo;
import com.dortetix.read.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DBContentHelper extends SQLiteOpenHelper {

	public DBContentHelper(Context context, String name) {
		// name picks the database file; the version is fixed at 1, so onUpgrade runs only once
		// this number is raised above the stored version.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.d("DBContentHelper", "onCreate");
		// The column order here is what the positional insert values and the getInt/getString
		// indexes in getChapterList rely on.
		db.execSQL("CREATE TABLE IF NOT EXISTS chapter (id INTEGER PRIMARY KEY, name VARCHAR,chapterid VARCHAR,type INTEGER,nid INTEGER,status INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
	}

	
	public void insertChapterList(List<OnlineChapterInfo> list) {
		if (list==null) {
			DebugLog.e("insertChapterList", "insertChapterList list == null");
		}else {
			SQLiteDatabase db = getWritableDatabase();
			// All rows go in one transaction: if any execSQL throws, endTransaction runs without
			// setTransactionSuccessful and every insert from this call is rolled back.
			db.beginTransaction();
			try {
				int i=0;
				for (i=0; i<list.size();i++) {
					OnlineChapterInfo info = list.get(i);
					// The row id is the list index i, not info.id, so a repeat call hits ids
					// already stored and "or ignore" skips them silently. For example, inserting 3
					// chapters and then 5 keeps the first 3 rows and adds only ids 3 and 4.
					db.execSQL("insert or ignore into chapter values(?, ?, ? ,? , ? ,?)", new Object[] {
							i, info.name ,info.chapterid , info.type ,
							info.nid , info.status.index
					});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	// 查询所有章节信息
	public ArrayList<OnlineChapterInfo> getChapterList() {

		ArrayList<OnlineChapterInfo> list = new ArrayList<OnlineChapterInfo>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select * from chapter;", null);
		while (c.moveToNext()) {
			OnlineChapterInfo ChapterInfo = new OnlineChapterInfo();
			ChapterInfo.id = c.getInt(0);
			ChapterInfo.name = c.getString(1);
			ChapterInfo.chapterid =c.getString(2);
			ChapterInfo.type = c.getInt(3);
			ChapterInfo.nid = c.getInt(4);
			// The stored int is the status index written by insertChapterList or updateStatus,
			// turned back into a Status by getStatus.
			ChapterInfo.status =OnlineChapterInfo.Status.getStatus(c.getInt(5));
			list.add(ChapterInfo);
		}
		c.close();
		return list;
	}
	//根据id更新下载状态
	public void updateStatus(int id,OnlineChapterInfo.Status status) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("status",status.index);
		// id is the 0-based list position given at insert time, so 0 updates the first chapter of
		// the inserted list.
		db.update("chapter", value, "id = ?", new String[] { String.valueOf(id) }); //更新表
	}
	public void updateIsVip(String chapterid,int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("type",type);
		// Every row sharing this chapterid gets the new type, since chapterid has no unique
		// constraint.
		db.update("chapter", value, "chapterid = ?", new String[] { chapterid }); //更新表
	}
	public long fetchPlacesCount() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    String sql = "SELECT COUNT(*) FROM chapter";
	    SQLiteStatement statement = db.compileStatement(sql);
	    long count = statement.simpleQueryForLong();
	    statement.close();
	    return count;
	}
}
