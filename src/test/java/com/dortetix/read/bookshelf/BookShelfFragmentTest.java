package com.dortetix.read.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dortetix.read.AppData;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.bookshelf.util.FolderContentView;
import com.dortetix.read.bookshelf.util.FolderView;
import com.dortetix.read.bookshelf.util.IPageView;
import com.dortetix.read.bookshelf.util.LayoutCalculator;
import com.dortetix.read.bookshelf.util.SpringBoardPage;
import com.dortetix.read.reading.OnlineReadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

	private StubServer stub;
	private MainActivity activity;
	private View touch;
	private LayoutCalculator lc;
	private long downTime;

	@Before
	public void startStub() throws Exception {
		stub = StubServer.start(0);
	}

	@After
	public void stop() {
		stub.stop();
	}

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
		lc = new LayoutCalculator(activity);
		lc.layoutReady(activity.findViewById(R.id.frame));
	}

	/** 走 ms 毫秒的时钟，每 10 ms 画一帧（动画随绘制推进），书架在后台读库 */
	private void frames(int ms) throws InterruptedException {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < ms / 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			activity.getWindow().getDecorView().draw(canvas);
			Thread.sleep(1);
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (view.getClass() == type) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private SpringBoardPage shelf() {
		return find(activity.getWindow().getDecorView(), SpringBoardPage.class);
	}

	private FolderView folder() {
		return find(activity.getWindow().getDecorView(), FolderView.class);
	}

	/** 第 i 格封面中心在触摸层上的位置 */
	private Point cover(IPageView page, int i) {
		Point p = page.getIconLocation(i);
		if (page instanceof FolderContentView) {
			int[] a = new int[2], b = new int[2];
			((View) page).getLocationInWindow(a);
			touch.getLocationInWindow(b);
			p.offset(a[0] - b[0], a[1] - b[1]);
		}
		p.offset(lc.fullMarginLeftBlackCircle / 2 + lc.iconWidth / 2, lc.cMarginTop + lc.iconHeight / 2);
		return p;
	}

	private void event(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, x, y, 0);
		touch.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(Point p) throws InterruptedException {
		event(MotionEvent.ACTION_DOWN, p.x, p.y);
		event(MotionEvent.ACTION_UP, p.x, p.y);
		frames(400);
	}

	private BookItem opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlineReadingActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getParcelableExtra("BookItem");
	}

	/** B2：点书架上的书、点文件夹里的书，都打开阅读页；从文件夹里打开后文件夹关上 */
	@Test
	public void tapOpensBookFromShelfAndFromFolder() throws Exception {
		book("山海行记", 0, null);
		book("星河旧梦", 1, "收藏");
		book("城南小记", 2, "收藏");
		start();
		tap(cover(shelf(), 0));
		assertEquals("山海行记", opened().name);

		tap(cover(shelf(), 1));
		FolderView folder = folder();
		assertEquals("收藏", folder.mFolderName.getText().toString());
		tap(cover(folder.getContentView(), 1));
		assertEquals("城南小记", opened().name);
		assertNull(folder());
	}
}
