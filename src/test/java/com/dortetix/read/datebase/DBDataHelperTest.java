/*
 * Covers the shelf table behind AppData: books enter by list, by a map keyed on file path and one
 * at a time, then folder placement and timestamp are written by row id, the update check rewrites
 * only its three fields, online-only queries are counted, and online books are deleted while the
 * local one stays.
 */
package com.dortetix.read.datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortetix.read.AppData;
import com.dortetix.read.bookshelf.util.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBDataHelperTest {

	private static BookItem book(String name, int onlineID, long chapters) {
		BookItem b = new BookItem();
		b.name = name;
		b.onlineID = onlineID;
		b.chapterTotal = chapters;
		b.id = 99; // 从别的用户库拷来的书带着旧 id
		return b;
	}

	/**
	 * Returns the first book with that name, or null.
	 */
	private static BookItem byName(List<BookItem> list, String name) {
		for (BookItem b : list) {
			if (name.equals(b.name)) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void shelfKeepsBooksFoldersAndOnlineUpdates() {
		DBDataHelper db = AppData.getDataHelper();
		List<BookItem> online = new ArrayList<BookItem>();
		online.add(book("网书", 501, 10));
		online.add(book("一搜", BookItem.ON_YISOU_SEARCH, 5));
		db.insertBookList(online);
		HashMap<String, BookItem> local = new HashMap<String, BookItem>();
		BookItem txt = book("本地", BookItem.ON_LOCAL_TXT, 2048);
		txt.path = "/sdcard/本地.txt";
		local.put(txt.path, txt);
		db.insertBookMap(local);
		BookItem one = book("单本", 502, 3);
		db.insertBook(one);

		List<BookItem> shelf = db.getBookShelfList();
		assertEquals(4, shelf.size());
		assertEquals("/sdcard/本地.txt", byName(shelf, "本地").path);
		// After insertBook, one.id must equal the stored row id, so the preset 99 is not kept.
		assertEquals(one.id, byName(shelf, "单本").id);
		assertTrue(db.foundBookOnline(501));
		// 503 was never inserted, so it is absent both here and from getBookItem.
		assertFalse(db.foundBookOnline(503));
		assertNull(db.getBookItem(503));

		// 文件夹顺序和时间戳按行 id 保存
		int id = byName(shelf, "网书").id;
		// Argument order, per the checks below: orderId 2, folder name, folder id, folderOrder 1.
		db.updateFolderOrder(id, 2, "文件夹", "f1", 1);
		db.updateTimeStamp(id, 1700L);
		BookItem saved = db.getBookItem(501);
		assertEquals(2, saved.orderId);
		assertEquals("f1", saved.folderID);
		assertEquals("文件夹", saved.folderName);
		assertEquals(1, saved.folderOrder);
		assertEquals(1700L, saved.timeStamp);
		// Other rows keep no folder.
		assertNull(byName(db.getBookShelfList(), "单本").folderID);

		// 更新检查只改章节数、更新标记和状态
		db.updateOnlineBookOnlyCount(501, 12, 1, BookItem.STATUS_FINISH);
		saved = db.getBookItem(501);
		assertEquals(12, saved.chapterTotal);
		assertEquals(1, saved.isUpdate);
		assertEquals(BookItem.STATUS_FINISH, saved.status);
		// Folder fields written earlier survive the count update.
		assertEquals("f1", saved.folderID);

		// Online-only holds 网书 and 单本; adding the Yisou book gives 3; the local file is in
		// neither.
		assertEquals(2, db.getonLineBookList().size());
		assertEquals(3, db.getonLineOrYSBookList().size());

		// 从服务器恢复前删除网络书和一搜的书，本地书留下
		db.deleteAllOnline();
		shelf = db.getBookShelfList();
		assertEquals(1, shelf.size());
		assertEquals("本地", shelf.get(0).name);
	}
}
