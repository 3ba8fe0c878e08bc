/*
 * Keeps two search histories in separate SQLite tables of id, name and time: books in searchbook
 * and topics in searchtopic. insertBook and insertTopicBook work as an upsert by name. An existing
 * name only gets its time refreshed. A new name first trims the table, when it already holds 10 or
 * more rows, by deleting the row with the smallest time, and is then inserted with an id chosen by
 * SQLite. Those two inserts call the found, count and update helpers in that order. The get
 * methods read a table back into BookItem objects, and the detel methods each clear one table.
 */
package com.dortetix.read.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DBSearchHelper extends SQLiteOpenHelper {

	public DBSearchHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.d("DBContentHelper", "onCreate");
		// time holds the BookItem timeStamp; its smallest value marks the oldest entry, which the
		// 10-row cap removes.
		db.execSQL("CREATE TABLE IF NOT EXISTS searchbook (id INTEGER PRIMARY KEY, name VARCHAR,time BIGINT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS searchtopic (id INTEGER PRIMARY KEY, name VARCHAR,time BIGINT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
	}

	
	public void insertBookList(List<BookItem> list) {
		if (list==null) {
			DebugLog.e("insertBookList", "insertBookList list == null");
		}else {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				int i=0;
				for (i=0; i<list.size();i++) {
					BookItem info = list.get(i);
					// Unlike insertBook, this batch path keeps the caller's info.id, so an id
					// already in the table makes "or ignore" skip that item, and it applies
					// neither the name check nor the 10-row cap.
					db.execSQL("insert or ignore into searchbook values(?, ?, ?)", new Object[] {
							info.id, info.name ,info.timeStamp 
					});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	
	public void insertBook(BookItem info) {
		if (foundNameBy(info.name)) {
			updateTime(info.name, info.timeStamp);
		}else {
			// 数据达到10条时删除最早的一条
			long count = fetchPlacesCount();
			// Example: with exactly 10 rows, the oldest is removed and the insert below brings the
			// count back to 10. If several rows tie on the smallest time, the delete removes all
			// of them.
			if (count>=10) {
				SQLiteDatabase db = getReadableDatabase();
				db.beginTransaction();
				try {
					db.execSQL("delete from searchbook where time = (select min(time) from searchbook)");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
					// Passing NULL for the INTEGER PRIMARY KEY lets SQLite pick the next rowid.
					db.execSQL("insert into searchbook values(NULL, ?, ?)", new Object[] {
						info.name ,info.timeStamp 
					});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 查找书
	 * @param name
	 * @return
	 */
	public boolean foundNameBy(String name){
		boolean bRet=false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select * from searchbook where name = ?; ", new String[] {name});
			// moveToNext is true when at least one row matches, and any exception from close is
			// swallowed so it cannot replace this result.
			bRet = cursor.moveToNext();
		}finally{
			if(cursor!=null){
				try{
					cursor.close();
				}catch(Exception ex){

				}
			}
		}
		return bRet;
	}
	
	
	// 查询所有搜索记录
	public ArrayList<BookItem> getSearchList() {

		ArrayList<BookItem> list = new ArrayList<BookItem>();
		SQLiteDatabase db = getWritableDatabase();
		// No ORDER BY is given, so the list comes in whatever order SQLite returns, not sorted by
		// time.
		Cursor c = db.rawQuery("select * from searchbook;", null);
		while (c.moveToNext()) {
			BookItem info = new BookItem();
			info.id = c.getInt(0);
			info.name = c.getString(1);
			info.timeStamp  =c.getLong(2); 
			list.add(info);
		}
		c.close();
		return list;
	}
	public void updateTime(String name,long timeStamp) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("time",timeStamp);
		// Updates every row with this name; insertBook's name check keeps that to one row per
		// name.
		db.update("searchbook", value, "name = ?", new String[] { name }); //更新表
	}
	public long fetchPlacesCount() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    String sql = "SELECT COUNT(*) FROM searchbook";
	    SQLiteStatement statement = db.compileStatement(sql);
	    long count = statement.simpleQueryForLong();
	    statement.close();
	    return count;
	}
	public void detelAlldata() {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			// Clears only the book history; searchtopic is left as it is.
			db.execSQL("DELETE FROM searchbook");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	
	/**
	 * 添加专辑数据
	 */
	public void insertTopicBook(BookItem info) {
		// Same flow as insertBook, run against searchtopic with its own lookup, count and update
		// helpers.
		if (foundTopicByName(info.name)) {
			updateTopicTime(info.name, info.timeStamp);
		}else {
			// 数据达到10条时删除最早的一条
			long count = fetchTopicCount();
			if (count>=10) {
				SQLiteDatabase db = getReadableDatabase();
				db.beginTransaction();
				try {
					db.execSQL("delete from searchtopic where time = (select min(time) from searchtopic)");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("insert into searchtopic values(NULL, ?, ?)", new Object[] {
						info.name ,info.timeStamp 
				});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 查找专辑
	 * @param name
	 * @return
	 */
	public boolean foundTopicByName(String name){
		boolean bRet=false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select * from searchtopic where name = ?; ", new String[] {name});
			bRet = cursor.moveToNext();
		}finally{
			if(cursor!=null){
				try{
					cursor.close();
				}catch(Exception ex){
					
				}
			}
		}
		return bRet;
	}
	 
	public ArrayList<BookItem> getSearchTopicList() {
		
		ArrayList<BookItem> list = new ArrayList<BookItem>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select * from searchtopic;", null);
		while (c.moveToNext()) {
			BookItem info = new BookItem();
			info.id = c.getInt(0);
			info.name = c.getString(1);
			info.timeStamp  =c.getLong(2); 
			list.add(info);
		} 
		c.close();
		return list;
	}
	public void updateTopicTime(String name,long timeStamp) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("time",timeStamp);
		db.update("searchtopic", value, "name = ?", new String[] { name }); //更新表
	}
	public long fetchTopicCount() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    String sql = "SELECT COUNT(*) FROM searchtopic";
	    SQLiteStatement statement = db.compileStatement(sql); 
	    long count = statement.simpleQueryForLong();
	    statement.close();
	    return count;
	}
	public void detelTopicAlldata() {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM searchtopic");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	
}
