/*
 * Drives the file browser screen under Robolectric against real files in emulated external
 * storage: two GBK text files in a subfolder, one already-shelved text file at the root, and a
 * picture. It checks the scan list, browsing into and out of the folder, select-all and untick
 * counts, and adding to the shelf. Rows are rebuilt from each adapter's own views and sorted, so
 * expectations do not depend on listing order. Background work is waited out with await or idle,
 * and the shelf is read back from the shared AppData database.
 */
package com.dortetix.read.bookshelf;

import static com.dortetix.read.JobTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.util.BroadcastReceiverAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

	/**
	 * Creates dir when needed and writes a short GBK body into name; mkdirs failing because dir
	 * already exists is harmless.
	 */
	private static File txt(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write("\u3000\u3000正文".getBytes("GBK"));
		out.close();
		return file;
	}

	/** 列表每行用户看到的：文件名，已在书架上的加“已添加” */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so the text reflects the
			// adapter's data even if the ListView has not laid out yet.
			View row = list.getAdapter().getView(i, null, list);
			TextView added = (TextView) row.findViewById(R.id.file_item_selected_tv);
			rows.add(((TextView) row.findViewById(R.id.file_item_name_tv)).getText()
					+ (added.getVisibility() == View.VISIBLE ? " " + added.getText() : ""));
		}
		// Natural String order is by UTF-16 unit, which fixes the expected lists, e.g. 乙 (U+4E59)
		// before 旧 (U+65E7) before 甲 (U+7532).
		Collections.sort(rows);
		return rows;
	}

	/**
	 * Runs queued main-looper tasks, gives background threads 20 ms to post results, then runs
	 * what they posted.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 扫描存储找 .txt，已在书架上的标“已添加”；浏览目录，全选、取消一本、加入书架 */
	@Test
	public void scansBrowsesTicksAndAddsBooks() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		File dir = new File(sd, "小说");
		BookItem old = new BookItem();
		old.name = "旧书";
		old.onlineID = BookItem.ON_LOCAL_TXT;
		old.path = txt(sd, "旧书.txt").getPath();
		AppData.getDataHelper().insertBook(old);
		txt(dir, "甲.txt");
		File b = txt(dir, "乙.txt");
		// The .jpg appears in neither list, so only .txt files count as books.
		new File(sd, "封面.jpg").createNewFile();

		FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView search = (ListView) activity.findViewById(R.id.fb_search_listview);
		await(() -> search.getVisibility() == View.VISIBLE);
		assertEquals("扫描文件完成!", ShadowToast.getTextOfLatestToast());
		// The scan reaches files inside the subfolder, and only the book inserted above carries
		// the added mark.
		assertEquals(List.of("乙.txt", "旧书.txt 已添加", "甲.txt"), rows(search));

		// 浏览：根目录有“小说”和旧书，点进“小说”
		activity.findViewById(R.id.file_book_navigation2).performClick();
		ListView browser = (ListView) activity.findViewById(R.id.fb_browser_listview);
		idle();
		assertEquals(List.of("小说", "旧书.txt 已添加"), rows(browser));
		click(browser, "小说");
		// 后台列完目录、结果还没交到界面时，界面的列表不变（ListView 不知情的改动在排版时抛异常）
		Thread.sleep(300);
		assertEquals(browser.getCount(), browser.getAdapter().getCount());
		await(() -> rows(browser).equals(List.of("乙.txt", "甲.txt")));
		assertEquals(List.of("乙.txt", "甲.txt"), rows(browser));
		assertEquals(dir.getPath(), ((TextView) activity.findViewById(R.id.fb_path_tv)).getText().toString());
		TextView add = (TextView) activity.findViewById(R.id.fbb_add_shelf_tv);
		activity.findViewById(R.id.fbb_select_all_tv).performClick();
		idle();
		assertEquals("加入书架(2)", add.getText().toString());
		// Clicking a ticked row unticks it, so the add label drops from 2 to 1.
		click(browser, "甲");
		assertEquals("加入书架(1)", add.getText().toString());
		add.performClick();
		idle();

		assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(BroadcastReceiverAction.upDataShelfAddBook, sent.get(sent.size() - 1).getAction());
		List<String> paths = new ArrayList<String>();
		for (BookItem book : AppData.getDataHelper().getBookShelfList()) {
			paths.add(book.path);
		}
		Collections.sort(paths);
		// Sorted paths put the folder's 乙 first, since 小 (U+5C0F) sorts before 旧; 甲 was unticked
		// and is absent.
		assertEquals(List.of(b.getPath(), old.path), paths);
		// The scan list refreshes its marks too, although the add happened from the browser.
		assertEquals(List.of("乙.txt 已添加", "旧书.txt 已添加", "甲.txt"), rows(search));

		// 返回上一级
		activity.findViewById(R.id.fb_pathup_tv).performClick();
		await(() -> rows(browser).contains("小说"));
		assertEquals(List.of("小说", "旧书.txt 已添加"), rows(browser));
	}

	/** 点列表里叫 name 的一行 */
	private static void click(ListView list, String name) {
		// Matches on the name view only and clicks by adapter position; a missing name fails with
		// the current rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.file_item_name_tv)).getText().toString())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " not in " + rows(list));
	}
}
