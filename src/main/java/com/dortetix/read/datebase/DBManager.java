/*
 * Keeps one SQLiteOpenHelper per database name, creating it by type on first open and returning
 * that same object on later opens of the name. The type is only looked at on first open. close
 * removes and closes one helper, clear closes all of them, and every method is synchronized on the
 * manager.
 */
package com.dortetix.read.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字管理数据库：每个名字一个 helper，重复打开返回同一个。
 * 类型 1 书架数据库（DBDataHelper），2 章节数据库（DBContentHelper），3 搜索记录（DBSearchHelper）。
 */
public class DBManager {

	public static final int TYPE_DATA = 1;
	public static final int TYPE_CONTENT = 2;
	public static final int TYPE_SEARCH = 3;

	private final Context mContext;
	private final Map<String, SQLiteOpenHelper> mHelpers = new HashMap<String, SQLiteOpenHelper>();

	public DBManager(Context context) {
		mContext = context;
	}

	public synchronized SQLiteOpenHelper open(String name, int type) {
		SQLiteOpenHelper helper = mHelpers.get(name);
		if (helper == null) {
			// An unknown type throws before anything is cached, so no entry is added for that
			// name.
			switch (type) {
			case TYPE_DATA:
				helper = new DBDataHelper(mContext, name);
				break;
			case TYPE_CONTENT:
				helper = new DBContentHelper(mContext, name);
				break;
			case TYPE_SEARCH:
				helper = new DBSearchHelper(mContext, name);
				break;
			default:
				throw new IllegalArgumentException("unknown database type " + type);
			}
			mHelpers.put(name, helper);
		}
		return helper;
	}

	public synchronized void close(String name) {
		// The helper is removed from the map first, so the next open of this name builds a fresh
		// one.
		SQLiteOpenHelper helper = mHelpers.remove(name);
		if (helper != null) {
			helper.close();
		}
	}

	public synchronized void clear() {
		for (SQLiteOpenHelper helper : mHelpers.values()) {
			helper.close();
		}
		mHelpers.clear();
	}
}
