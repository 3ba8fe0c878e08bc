/*
 * SQLite helper for one user's database, with a bookshelf table of book rows and a user table of
 * account fields keyed by uid. Book rows map to and from BookItem through toValues and fromCursor,
 * and fromCursor relies on the column order in BOOK_COLUMNS. Every list read goes through query,
 * ordered by row id. Inserts let SQLite assign ids and write them back into the items, and batch
 * inserts skip any book that onShelf finds already present, judged by onlineID, gid or path
 * according to the kind of book. Updates and deletes target one row by id or every row sharing an
 * onlineID.
 */
package com.dortetix.read.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一个用户的数据库（data_&lt;uid&gt;.db）：书架表 bookshelf 和用户表 user。
 * 书的种类看 onlineID：&gt;0 网络书，-1 一搜的书，-2 本地 txt。
 */
public class DBDataHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBDataHelper";

	/**
	 * This order must match the positions fromCursor reads: index 0 is id, 11 is onlineID, 23 is
	 * totalWordNum, and so on.
	 */
	private static final String[] BOOK_COLUMNS = { "id", "name", "path", "author", "detailUrl", "coverUrl",
			"lastChapterPos", "lastPosition", "lastDate", "chapterTotal", "isUpdate", "onlineID", "gid", "nid",
			"status", "orderId", "folderOrder", "folderName", "folderID", "timeStamp", "description", "source",
			"price", "totalWordNum" };

	public DBDataHelper(Context context, String name) {
		// Schema version 1 with no cursor factory; onCreate runs only when the named database file
		// does not exist yet.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.d(TAG, "onCreate");
		// id INTEGER PRIMARY KEY makes id an alias of the rowid, so the row id returned by insert
		// is the book's id.
		db.execSQL("CREATE TABLE IF NOT EXISTS bookshelf (id INTEGER PRIMARY KEY, name VARCHAR, path VARCHAR,"
				+ " author VARCHAR, detailUrl VARCHAR, coverUrl VARCHAR, lastChapterPos INTEGER, lastPosition INTEGER,"
				+ " lastDate BIGINT, chapterTotal BIGINT, isUpdate INTEGER, onlineID INTEGER, gid INTEGER, nid INTEGER,"
				+ " status INTEGER, orderId INTEGER, folderOrder INTEGER, folderName VARCHAR, folderID VARCHAR,"
				+ " timeStamp BIGINT, description VARCHAR, source VARCHAR, price VARCHAR, totalWordNum VARCHAR);");
		// uid is the primary key, which lets saveUserInfo's replace-on-conflict keep a single row
		// per user.
		db.execSQL("CREATE TABLE IF NOT EXISTS user (uid VARCHAR PRIMARY KEY, token VARCHAR, password VARCHAR,"
				+ " username VARCHAR, platform INTEGER, login INTEGER, synchrotime VARCHAR, recommand INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private static ContentValues toValues(BookItem item) {
		// id is left out so that SQLite assigns a fresh one on insert.
		ContentValues v = new ContentValues();
		v.put("name", item.name);
		v.put("path", item.path);
		v.put("author", item.author);
		v.put("detailUrl", item.detailUrl);
		v.put("coverUrl", item.coverUrl);
		v.put("lastChapterPos", item.lastChapterPos);
		v.put("lastPosition", item.lastPosition);
		v.put("lastDate", item.lastDate);
		v.put("chapterTotal", item.chapterTotal);
		v.put("isUpdate", item.isUpdate);
		v.put("onlineID", item.onlineID);
		v.put("gid", item.gid);
		v.put("nid", item.nid);
		v.put("status", item.status);
		v.put("orderId", item.orderId);
		v.put("folderOrder", item.folderOrder);
		v.put("folderName", item.folderName);
		v.put("folderID", item.folderID);
		v.put("timeStamp", item.timeStamp);
		v.put("description", item.description);
		v.put("source", item.source);
		v.put("price", item.price);
		v.put("totalWordNum", item.totalWordNum);
		return v;
	}

	private static BookItem fromCursor(Cursor c) {
		// Reads columns by position, so it works only on cursors whose columns follow
		// BOOK_COLUMNS.
		BookItem item = new BookItem();
		item.id = c.getInt(0);
		item.name = c.getString(1);
		item.path = c.getString(2);
		item.author = c.getString(3);
		item.detailUrl = c.getString(4);
		item.coverUrl = c.getString(5);
		item.lastChapterPos = c.getInt(6);
		item.lastPosition = c.getInt(7);
		item.lastDate = c.getLong(8);
		item.chapterTotal = c.getLong(9);
		item.isUpdate = c.getInt(10);
		item.onlineID = c.getInt(11);
		item.gid = c.getInt(12);
		item.nid = c.getInt(13);
		item.status = c.getInt(14);
		item.orderId = c.getInt(15);
		item.folderOrder = c.getInt(16);
		item.folderName = c.getString(17);
		item.folderID = c.getString(18);
		item.timeStamp = c.getLong(19);
		item.description = c.getString(20);
		item.source = c.getString(21);
		item.price = c.getString(22);
		item.totalWordNum = c.getString(23);
		return item;
	}

	private List<BookItem> query(String selection, String[] args) {
		List<BookItem> list = new ArrayList<BookItem>();
		// Rows come back ordered by id, and the finally block closes the cursor even if fromCursor
		// throws.
		Cursor c = getReadableDatabase().query("bookshelf", BOOK_COLUMNS, selection, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 书架上所有的书（包括文件夹里的）
	 */
	public List<BookItem> getBookShelfList() {
		return query(null, null);
	}

	/**
	 * 加入一本书，行 id 由数据库分配并写回 item.id
	 */
	public void insertBook(BookItem item) {
		// insert returns -1 when it fails, and that value then becomes the item's id.
		item.id = (int) getWritableDatabase().insert("bookshelf", null, toValues(item));
	}

	/**
	 * 批量加入（可来自别的用户的数据库），每本书都分配新的行 id；书架上已有的书不再加入
	 * （注册时复制游客书架后，服务器书架为空的同步又复制一遍）
	 */
	public void insertBookList(List<BookItem> list) {
		SQLiteDatabase db = getWritableDatabase();
		// The whole batch runs in one transaction, so all rows commit together and an exception
		// rolls back every insert.
		db.beginTransaction();
		try {
			for (BookItem item : list) {
				// onShelf queries the same db inside the transaction, so books inserted earlier in
				// this batch already count as on the shelf and a list holding the same book twice
				// inserts it only once.
				if (!onShelf(db, item)) {
					// The item's old id, which may come from another user's database, is replaced
					// by the new row id; skipped items keep their old id.
					item.id = (int) db.insert("bookshelf", null, toValues(item));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 同一本书：网络书 onlineID 相同，一搜的书 gid 相同，本地书路径相同 */
	private static boolean onShelf(SQLiteDatabase db, BookItem item) {
		// Example: a book with onlineID 123 is a duplicate if any row has onlineID 123, whatever
		// its gid or path.
		if (item.onlineID > 0) {
			return DatabaseUtils.queryNumEntries(db, "bookshelf", "onlineID = ?",
					new String[] { String.valueOf(item.onlineID) }) > 0;
		}
		if (item.onlineID == BookItem.ON_YISOU_SEARCH) {
			// The SQL matches onlineID -1 literally, so two searched books count as the same when
			// their gid values match.
			return DatabaseUtils.queryNumEntries(db, "bookshelf", "onlineID = -1 AND gid = ?",
					new String[] { String.valueOf(item.gid) }) > 0;
		}
		// Every other kind, including local txt, must match both onlineID and path; a null path
		// never counts as on the shelf, so such a book is always inserted.
		return item.path != null
				&& DatabaseUtils.queryNumEntries(db, "bookshelf", "onlineID = ? AND path = ?",
						new String[] { String.valueOf(item.onlineID), item.path }) > 0;
	}

	/**
	 * 加入本地书，键为文件路径
	 */
	public void insertBookMap(HashMap<String, BookItem> map) {
		// The map keys are dropped, and duplicate detection relies on each item's own path.
		insertBookList(new ArrayList<BookItem>(map.values()));
	}

	/**
	 * onlineID 对应的书，没有时返回 null
	 */
	public BookItem getBookItem(int onlineID) {
		// Results are ordered by id, so when several rows share the onlineID the one with the
		// lowest id is returned.
		List<BookItem> list = query("onlineID = ?", new String[] { String.valueOf(onlineID) });
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean foundBookOnline(int onlineID) {
		return getBookItem(onlineID) != null;
	}

	/**
	 * 只更新章节总数、更新标记和连载状态
	 */
	public void updateOnlineBookOnlyCount(int onlineID, long chapterTotal, int isUpdate, int status) {
		ContentValues v = new ContentValues();
		v.put("chapterTotal", chapterTotal);
		v.put("isUpdate", isUpdate);
		v.put("status", status);
		// Updates every row with this onlineID and leaves reading position and folder data
		// unchanged.
		getWritableDatabase().update("bookshelf", v, "onlineID = ?", new String[] { String.valueOf(onlineID) });
	}

	/**
	 * 删除网络书和一搜的书，本地 txt 保留（从服务器恢复书架前调用）
	 */
	public void deleteAllOnline() {
		// Afterwards the only rows left are those whose onlineID equals ON_LOCAL_TXT.
		getWritableDatabase().delete("bookshelf", "onlineID != ?", new String[] { String.valueOf(BookItem.ON_LOCAL_TXT) });
	}

	/**
	 * 网络书（onlineID &gt; 0）
	 */
	public List<BookItem> getonLineBookList() {
		return query("onlineID > 0", null);
	}

	/**
	 * 网络书和一搜的书（除本地 txt 以外），用于上传书架
	 */
	public List<BookItem> getonLineOrYSBookList() {
		// Selects exactly the rows that deleteAllOnline would remove.
		return query("onlineID != ?", new String[] { String.valueOf(BookItem.ON_LOCAL_TXT) });
	}

	/**
	 * 保存书架顺序和所在文件夹（folderID 为空表示不在文件夹里）
	 */
	public void updateFolderOrder(int id, int orderId, String folderName, String folderID, int folderOrder) {
		ContentValues v = new ContentValues();
		v.put("orderId", orderId);
		v.put("folderName", folderName);
		v.put("folderID", folderID);
		v.put("folderOrder", folderOrder);
		// An empty folderID marks a book outside any folder; folderName and the two orders are
		// written exactly as given.
		getWritableDatabase().update("bookshelf", v, "id = ?", new String[] { String.valueOf(id) });
	}

	public void updateTimeStamp(int id, long timeStamp) {
		ContentValues v = new ContentValues();
		v.put("timeStamp", timeStamp);
		getWritableDatabase().update("bookshelf", v, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 从书架删除一本书（书架编辑状态的删除）
	 */
	public void deleteBook(int id) {
		getWritableDatabase().delete("bookshelf", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 保存阅读位置（阅读页退出时），timeStamp 让书排到书架最前
	 */
	public void updateReadPosition(int id, int lastChapterPos, int lastPosition, long timeStamp) {
		ContentValues v = new ContentValues();
		v.put("lastChapterPos", lastChapterPos);
		v.put("lastPosition", lastPosition);
		v.put("timeStamp", timeStamp);
		// Only the row with this id is changed; if no row has that id, nothing is updated.
		getWritableDatabase().update("bookshelf", v, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 用户信息，没有时返回 null
	 */
	public ContentValues getUserInfo(String uid) {
		Cursor c = getReadableDatabase().query("user", null, "uid = ?", new String[] { uid }, null, null, null);
		try {
			// When no row exists for the uid the result is null, and ClientUser then keeps its
			// defaults.
			if (!c.moveToFirst()) {
				return null;
			}
			ContentValues v = new ContentValues();
			// Columns are found by name here, so this read does not depend on the column order of
			// the null projection.
			v.put("token", c.getString(c.getColumnIndexOrThrow("token")));
			v.put("password", c.getString(c.getColumnIndexOrThrow("password")));
			v.put("username", c.getString(c.getColumnIndexOrThrow("username")));
			v.put("platform", c.getInt(c.getColumnIndexOrThrow("platform")));
			v.put("login", c.getInt(c.getColumnIndexOrThrow("login")));
			v.put("synchrotime", c.getString(c.getColumnIndexOrThrow("synchrotime")));
			v.put("recommand", c.getInt(c.getColumnIndexOrThrow("recommand")));
			return v;
		} finally {
			c.close();
		}
	}

	public void saveUserInfo(String uid, ContentValues values) {
		// The values are copied so that the caller's ContentValues does not gain a uid entry.
		ContentValues v = new ContentValues(values);
		v.put("uid", uid);
		// CONFLICT_REPLACE deletes any existing row with the same uid and inserts this one, so a
		// column missing from values ends up null.
		getWritableDatabase().insertWithOnConflict("user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
