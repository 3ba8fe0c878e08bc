/*
 * Robolectric tests that drive the bookshelf with synthetic touch events sent to the
 * touchController view. Each test inserts books into the database first. start() then builds
 * MainActivity, lets it settle, and measures the grid with a LayoutCalculator, from which cover()
 * and gap() compute touch points. Each gesture helper sends its events and then advances drawn
 * frames, because the shelf's animations move only as the decor view is drawn and its data loads
 * on a background thread. The tests cover opening books, edit mode, drag reordering, folder
 * creation, the folder overlay, cover downloads and shelf sync with the stub backend.
 */
package com.dortetix.read.bookshelf;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dortetix.read.AppData;
import com.dortetix.read.JobTest;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.bookshelf.util.FolderContentView;
import com.dortetix.read.bookshelf.util.FolderInfo;
import com.dortetix.read.bookshelf.util.FolderView;
import com.dortetix.read.bookshelf.util.IPageView;
import com.dortetix.read.bookshelf.util.LayoutCalculator;
import com.dortetix.read.bookshelf.util.SpringBoardPage;
import com.dortetix.read.reading.OnlineReadingActivity;
import com.dortetix.read.util.BroadcastReceiverAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfFragmentTest {

	@Rule
	public final StandIns stub = new StandIns();
	private MainActivity activity;
	private View touch;
	private LayoutCalculator lc;
	private long downTime;

	/** 书架上加一本书；folder 不为 null 时放进这个文件夹 */
	private static BookItem book(String name, int order, String folder) {
		BookItem book = new BookItem();
		book.name = name;
		book.onlineID = BookItem.ON_LOCAL_TXT;
		book.path = "/sdcard/" + name + ".txt";
		book.orderId = order;
		book.folderOrder = order;
		if (folder != null) {
			book.folderID = "f-" + folder;
			book.folderName = folder;
		}
		AppData.getDataHelper().insertBook(book);
		return book;
	}

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		touch = activity.findViewById(R.id.touchController);
		frames(1500);
		// The calculator is created after settling, so layoutReady measures the frame at its final
		// size.
		lc = new LayoutCalculator(activity);
		lc.layoutReady(activity.findViewById(R.id.frame));
	}

	/** 走 ms 毫秒的时钟，每 10 ms 画一帧（动画随绘制推进），书架在后台读库 */
	private void frames(int ms) throws InterruptedException {
		JobTest.frames(activity, ms, () -> {
		});
	}

	private SpringBoardPage shelf() {
		return first(activity.getWindow().getDecorView(), SpringBoardPage.class);
	}

	private FolderView folder() {
		return first(activity.getWindow().getDecorView(), FolderView.class);
	}

	/** 第 i 格封面中心在触摸层上的位置 */
	private Point cover(IPageView page, int i) {
		// getIconLocation gives the cell's position within its page. For a folder's content view,
		// the offset between that view and the touch layer, both in window coordinates, is added
		// so the point lands on the touch layer.
		Point p = page.getIconLocation(i);
		if (page instanceof FolderContentView) {
			int[] a = new int[2], b = new int[2];
			((View) page).getLocationInWindow(a);
			touch.getLocationInWindow(b);
			p.offset(a[0] - b[0], a[1] - b[1]);
		}
		// Moves from the cell's origin to the cover centre. For example, a left margin of 20, a
		// 100×140 icon and a top margin of 10 shift the point by 60 across and 80 down.
		p.offset(lc.fullMarginLeftBlackCircle / 2 + lc.iconWidth / 2, lc.cMarginTop + lc.iconHeight / 2);
		return p;
	}

	private void event(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// Every event of a gesture carries the down time of its ACTION_DOWN, so later events
			// reuse the stored value.
			downTime = now;
		}
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, x, y, 0);
		touch.dispatchTouchEvent(ev);
		// recycle returns the event to its pool after dispatch, and idle runs whatever the gesture
		// posted.
		ev.recycle();
		idle();
	}

	private void tap(Point p) throws InterruptedException {
		event(MotionEvent.ACTION_DOWN, p.x, p.y);
		event(MotionEvent.ACTION_UP, p.x, p.y);
		frames(400);
	}

	/** 长按进入编辑状态：按住后书被拿起，松手落回原处 */
	private void longPress(Point p) throws InterruptedException {
		event(MotionEvent.ACTION_DOWN, p.x, p.y);
		// Holding for the long-press timeout plus 300 ms of drawn frames makes sure the long press
		// fires before the release.
		frames(ViewConfiguration.getLongPressTimeout() + 300);
		event(MotionEvent.ACTION_UP, p.x, p.y);
		frames(400);
	}

	/** 编辑状态下按住 from 的书，拿起来 */
	private void pick(Point from) throws InterruptedException {
		event(MotionEvent.ACTION_DOWN, from.x, from.y);
		// After a 300 ms hold, a one-pixel move starts the drag.
		frames(300);
		event(MotionEvent.ACTION_MOVE, from.x + 1, from.y);
	}

	/** 拿着书移到 to，停 hold 毫秒；up 时松手 */
	private void moveTo(Point to, int hold, boolean up) throws InterruptedException {
		event(MotionEvent.ACTION_MOVE, to.x, to.y);
		frames(hold);
		if (up) {
			event(MotionEvent.ACTION_UP, to.x, to.y);
			// A full second after the release lets the drop animation run out before the caller
			// checks the shelf.
			frames(1000);
		}
	}

	private void drag(Point from, Point to) throws InterruptedException {
		pick(from);
		moveTo(to, 300, true);
	}

	/** 格子左上角（格缝，不在封面上） */
	private Point gap(IPageView page, int i) {
		Point p = cover(page, i);
		// Moves back from the cover centre to 12 px inside the cell's top-left corner, a point in
		// the grid gap and not on a cover. Dropping there reorders the books, while dropping on a
		// cover stacks them.
		p.offset(-lc.iconWidth / 2 - lc.fullMarginLeftBlackCircle / 2 + 12, -lc.iconHeight / 2 + 12);
		return p;
	}

	private static List<String> names(List<BookItem> items) {
		List<String> names = new ArrayList<String>();
		for (BookItem item : items) {
			names.add(item.name);
		}
		return names;
	}

	private static BookItem row(String name) {
		// Reads the database and not the view, so it shows what has been saved; it returns null
		// when no row has that name.
		for (BookItem item : AppData.getDataHelper().getBookShelfList()) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	private BookItem opened() {
		// Consumes the next started intent, requires it to target OnlineReadingActivity, and
		// returns the BookItem passed as a parcelable extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlineReadingActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getParcelableExtra("BookItem");
	}

	/** 点书架上的书、点文件夹里的书，都打开阅读页；从文件夹里打开后文件夹关上 */
	@Test
	public void tapOpensBookFromShelfAndFromFolder() throws Exception {
		book("山海行记", 0, null);
		book("星河旧梦", 1, "收藏");
		book("城南小记", 2, "收藏");
		start();
		tap(cover(shelf(), 0));
		assertEquals("山海行记", opened().name);

		// Cell 1 is the folder made from the two books inserted with the same folder name, so
		// tapping it opens the folder overlay.
		tap(cover(shelf(), 1));
		FolderView folder = folder();
		assertEquals("收藏", folder.mFolderName.getText().toString());
		tap(cover(folder.getContentView(), 1));
		assertEquals("城南小记", opened().name);
		assertNull(folder());
	}

	/** 长按进编辑，点选、删除（数据库也删）、换位、全选，“删除(n)”跟着变；取消退出编辑、存顺序，服务器的书架跟着变 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // 登录后头像用 decodeFile 解码
	public void editModeSelectsDeletesAndCancelSaves() throws Exception {
		online(1001, "山海行记", 0);
		online(1002, "星河旧梦", 1);
		online(1003, "城南小记", 2);
		// Wi-Fi is set and the upload listener is added before login, because logging in uploads
		// the local shelf when the server has none.
		wifi();
		AtomicBoolean uploaded = answered("synchro/shelf");
		login();
		await(uploaded::get);
		start();
		longPress(cover(shelf(), 0));
		View bar = activity.findViewById(R.id.xw_shelf_bottom);
		Button delete = (Button) activity.findViewById(R.id.self_secele_delete);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(shelf().isJigging());

		// In edit mode a tap selects a book instead of opening it, so the delete button counts 1.
		tap(cover(shelf(), 1));
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		frames(100);
		assertEquals("删除(0)", delete.getText().toString());
		assertEquals(Arrays.asList("山海行记", "城南小记"), names(shelf().icons));
		assertNull(row("星河旧梦"));
		// Dropping the second cell into the gap before the first moves 城南小记 ahead of 山海行记.
		drag(cover(shelf(), 1), gap(shelf(), 0));
		assertEquals(Arrays.asList("城南小记", "山海行记"), names(shelf().icons));

		activity.findViewById(R.id.self_secele_all).performClick();
		frames(100);
		assertEquals("删除(2)", delete.getText().toString());

		uploaded = answered("synchro/shelf");
		activity.findViewById(R.id.self_secele_cannel).performClick();
		frames(100);
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(shelf().isJigging());
		// Cancelling saves the new order, so 山海行记 is now second with orderId 1.
		assertEquals(1, row("山海行记").orderId);
		await(uploaded::get);
		JSONArray kept = ReflectionHelpers.getField(backendUser(), "shelf");
		// The backend's shelf reflects both the deletion and the new order: two entries, with 城南小记
		// first.
		assertEquals("城南小记 山海行记", kept.getJSONObject(0).get("title") + " " + kept.getJSONObject(1).get("title"));
		assertEquals(2, kept.length());
	}

	/** 拖动换位；书放到书上成“文件夹”，放到文件夹上加入；悬停打开文件夹；从打开的文件夹拖回书架 */
	@Test
	public void dragReordersMakesFoldersAndMovesOut() throws Exception {
		String[] books = { "甲", "乙", "丙", "丁" };
		for (int i = 0; i < books.length; i++) {
			book(books[i], i, null);
		}
		start();
		longPress(cover(shelf(), 0));
		// Moving the last book into the first gap shifts the others right, giving 丁 甲 乙 丙.
		drag(cover(shelf(), 3), gap(shelf(), 0));
		assertEquals(Arrays.asList("丁", "甲", "乙", "丙"), names(shelf().icons));

		// Dropping 甲 on 乙 makes a folder with 乙 first; the next drag drops 丙 on that folder, which
		// adds it and leaves two cells.
		drag(cover(shelf(), 1), cover(shelf(), 2));
		drag(cover(shelf(), 2), cover(shelf(), 1));
		assertEquals(Arrays.asList("丁", "文件夹"), names(shelf().icons));
		FolderInfo made = (FolderInfo) shelf().icons.get(1);
		assertEquals(Arrays.asList("乙", "甲", "丙"), names(made.getIcons()));

		// 拿着“丁”停在文件夹上，文件夹打开，松手放进去
		int longPress = ViewConfiguration.getLongPressTimeout();
		Point over = cover(shelf(), 1);
		pick(cover(shelf(), 0));
		// Holding the book over the folder past the long-press timeout, without releasing, opens
		// the folder.
		moveTo(over, longPress + 600, false);
		FolderView folder = folder();
		assertNotNull(folder);
		event(MotionEvent.ACTION_UP, over.x, over.y);
		frames(1000);
		assertEquals(Arrays.asList("乙", "甲", "丙", "丁"), names(made.getIcons()));
		// 拿起“甲”拖到文件夹上方停住，文件夹关上，放到书架上
		Point p = cover(folder.getContentView(), 1);
		pick(p);
		// Holding above the content area, at half the folder's top offset, closes the folder while
		// the book is still held.
		moveTo(new Point(p.x, folder.getTranslateTop() / 2), longPress + 600, false);
		assertNull(folder());
		moveTo(gap(shelf(), 1), 300, true);
		assertEquals(Arrays.asList("文件夹", "甲"), names(shelf().icons));
		// 同一行里把文件夹拖到“甲”上：换位，起点格里的书不被勾上
		drag(cover(shelf(), 0), cover(shelf(), 1));
		assertEquals(Arrays.asList("甲", "文件夹"), names(shelf().icons));
		assertEquals("删除(0)", ((Button) activity.findViewById(R.id.self_secele_delete)).getText().toString());

		activity.findViewById(R.id.self_secele_cannel).performClick();
		// Cancelling writes the result: 甲 has left its folder, so its folderID is empty, and 丁
		// shares 乙's folder ID under the name 文件夹.
		assertEquals("", row("甲").folderID);
		assertEquals(0, row("甲").orderId);
		assertEquals("文件夹", row("丁").folderName);
		assertEquals(row("乙").folderID, row("丁").folderID);
	}

	/** 打开文件夹（模糊的背景，上面是文件夹名），滚动，改名，点外面关上 */
	@Test
	public void folderOpensScrollsRenamesAndCloses() throws Exception {
		book("山海行记", 0, null);
		// Nine books in one folder, enough for the folder content to scroll.
		for (int i = 0; i < 9; i++) {
			book("卷" + i, 1, "收藏");
		}
		start();
		tap(cover(shelf(), 1));
		FolderView folder = folder();
		assertTrue(folder.getBackground() instanceof BitmapDrawable);
		assertEquals("收藏", folder.mFolderName.getText().toString());

		Point p = cover(folder.getContentView(), 3);
		event(MotionEvent.ACTION_DOWN, p.x, p.y);
		// An upward drag of 80 px, made in two steps from a book, is expected to scroll the
		// content rather than open the book or close the folder.
		event(MotionEvent.ACTION_MOVE, p.x, p.y - 40);
		event(MotionEvent.ACTION_MOVE, p.x, p.y - 80);
		event(MotionEvent.ACTION_UP, p.x, p.y - 80);
		frames(300);
		assertTrue(folder.getScrollView().getScrollY() > 0);
		assertNotNull(folder());

		folder.mFolderName.setText("我的书");
		// A touch above the content area counts as outside and closes the folder; the rename is
		// saved on closing, both on the shelf icon and in the books' rows.
		event(MotionEvent.ACTION_DOWN, p.x, folder.getTranslateTop() / 2);
		frames(600);
		assertNull(folder());
		assertEquals("我的书", shelf().icons.get(1).name);
		assertEquals("我的书", row("卷8").folderName);

		// 文件夹开着时书架重读成空，再加书重读：关上的文件夹不出错，也不再留着
		tap(cover(shelf(), 1));
		assertNotNull(folder());
		// Emptying the database and broadcasting the add-book action forces a shelf reload while
		// the folder is still open.
		for (BookItem item : AppData.getDataHelper().getBookShelfList()) {
			AppData.getDataHelper().deleteBook(item.id);
		}
		activity.sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
		frames(1000);
		book("城南小记", 0, null);
		activity.sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
		frames(1000);
		assertEquals(Arrays.asList("城南小记"), names(shelf().icons));
		assertNull(folder());
	}

	/** 书城加到书架的网上书，本地只知道 5 章 */
	private static BookItem online(int id, String name, int order) {
		BookItem book = new BookItem();
		book.name = name;
		book.onlineID = id;
		book.orderId = order;
		// Only 5 chapters are known locally; after the restore in the sync test the row is
		// expected to hold 12 from the server.
		book.chapterTotal = 5;
		book.author = "林远";
		book.detailUrl = "http://m.reader.example/book/webdetail/path/" + id;
		book.coverUrl = "http://reader-images.bucket.example/cover/" + id + ".png";
		AppData.getDataHelper().insertBook(book);
		return book;
	}

	/** 网上书的封面从图片服务器取来，书架随 LOAD_ICON 重画 */
	@Test
	public void onlineCoverIsFetchedAndShelfRedraws() throws Exception {
		online(1001, "山海行记", 0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> shelf() != null);
		SpringBoardPage page = shelf();
		// The flag is cleared before the first draw, so only an invalidate that comes after it
		// satisfies the wait.
		shadowOf(page).clearWasInvalidated();
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		BookItem item = page.icons.get(0);
		await(() -> item.icon != null && shadowOf(page).wasInvalidated());
		// 服务器给 1001 的封面是 (204,102,102)，不是默认封面
		assertEquals(Color.rgb(204, 102, 102), item.icon.getPixel(1, 1));
	}

	/**
	 * 登录后服务器还没有书架，传上本机书架；“同步书架”时两边一样则查更新，更新的书带角标；
	 * 本机较新则上传；服务器的书架有一项缺字段时本机书架不丢；
	 * 换一台手机（本机书架空、时间旧）同步，服务器的书架恢复到书架上，一搜的书仍是一搜的书
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // 登录后头像用 decodeFile 解码，原生图形下它要 java.io 的 --add-opens
	public void shelfSyncUploadsChecksUpdatesAndRestores() throws Exception {
		wifi();
		// The online book's timestamp is set to 1 after insert, marking it as read.
		AppData.getDataHelper().updateTimeStamp(online(1001, "山海行记", 0).id, 1);
		// 文件夹里 33 本一搜的书，读过的（时间 1）与没读的（时间 0）相间
		for (int i = 0; i < 33; i++) {
			BookItem ys = new BookItem();
			ys.name = "一搜" + i;
			ys.author = "佚名";
			ys.detailUrl = ys.coverUrl = "";
			ys.onlineID = BookItem.ON_YISOU_SEARCH;
			ys.gid = 500 + i;
			// i % 2 alternates 0 and 1, so even-numbered books are unread and odd ones read.
			ys.timeStamp = i % 2;
			ys.orderId = 1;
			ys.folderOrder = i;
			ys.folderID = "f-ys";
			ys.folderName = "一搜";
			AppData.getDataHelper().insertBook(ys);
		}
		start();
		final int[] uploads = { 0 };
		// Counts every finished shelf upload for the rest of the test; the listener is never
		// removed.
		AppData.getRequestQueue().addRequestFinishedListener(request -> {
			if (request.getUrl().endsWith("synchro/shelf")) {
				uploads[0]++;
			}
		});
		login();
		await(() -> uploads[0] == 1);
		// The backend is expected to give the seed account ID 10001.
		assertEquals("10001", AppData.getClientUser().getID());

		sync();
		// With both sides equal, sync checks for updates, and the online book is expected to get
		// the update badge.
		await(() -> shelf().icons.get(0).isUpdate == 1);

		// A sync time of now makes the local shelf newer, so this sync uploads and the count
		// reaches 2.
		AppData.getClientUser().setSynchroTime(String.valueOf(System.currentTimeMillis() / 1000));
		sync();
		await(() -> uploads[0] == 2);
		// The folder is expected to list 一搜1, which has timestamp 1, ahead of 一搜0, which has
		// timestamp 0.
		assertEquals("一搜1", names(((FolderInfo) shelf().icons.get(1)).getIcons()).get(0));

		// 服务器书架里有一项缺了字段：恢复不成，本机书架不被清空
		JSONObject first = ReflectionHelpers.<JSONArray>getField(backendUser(), "shelf").getJSONObject(0);
		// The removed author is put back after the check so that the final restore can succeed.
		Object author = first.remove("author");
		// A sync time of 0 makes the server's shelf count as newer, so the sync asks for it.
		AppData.getClientUser().setSynchroTime("0");
		AtomicBoolean asked = answered("updata/shelf");
		sync();
		await(asked::get);
		assertNotNull(row("山海行记"));
		first.put("author", author);

		// Deleting all online rows and resetting the sync time makes the local shelf look like a
		// new phone's; the wait needs both a rebuilt shelf page and the restored row.
		AppData.getDataHelper().deleteAllOnline();
		AppData.getClientUser().setSynchroTime("0");
		SpringBoardPage before = shelf();
		sync();
		await(() -> shelf() != before && row("山海行记") != null);
		assertEquals("山海行记", shelf().icons.get(0).name);
		assertEquals(12, row("山海行记").chapterTotal);
		assertEquals(BookItem.ON_YISOU_SEARCH, row("一搜0").onlineID);
		// Restored search books keep their source type and gid, so 一搜0 still has 500.
		assertEquals(500, row("一搜0").gid);
	}

	/** 书架菜单“同步书架” */
	private void sync() {
		// Opens the top menu and picks the sync item. The result arrives asynchronously, so
		// callers wait on request listeners or shelf state.
		activity.findViewById(R.id.main_top_gift_tv).performClick();
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.manager_book).performClick();
	}
}
