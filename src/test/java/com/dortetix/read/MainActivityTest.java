/*
 * Robolectric tests of the main screen. Before each test, two local books are inserted into the
 * database and the activity is built and given 1.5 seconds of drawn frames to settle. One test
 * walks through the shelf contents, the two web tabs, the avatar refresh, each top-menu entry,
 * search and the double-back exit. The other switches tabs by click and by swipe. settle() also
 * checks on every frame that the tab underline's left margin tracks the pager's scroll position.
 */
package com.dortetix.read;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dortetix.read.bookshelf.FileBrowserActivity;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.bookshelf.util.SpringBoardPage;
import com.dortetix.read.search.LocalSearchActivity;
import com.dortetix.read.ui.usercenter.UserSettingActivity;
import com.dortetix.read.util.BroadcastReceiverAction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public final StandIns stub = new StandIns();
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		// The books are inserted before the activity is built, so the shelf's first background
		// load includes them.
		for (String name : new String[] { "山海行记", "本地小说" }) {
			BookItem book = new BookItem();
			book.name = name;
			book.onlineID = -2;
			book.path = "/sdcard/" + name + ".txt";
			AppData.getDataHelper().insertBook(book);
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	/** 书架在后台读数据库，翻页动画随绘制推进：等界面稳定；每一帧标签下划线都跟着页面 */
	private void settle() throws InterruptedException {
		ViewPager pager = (ViewPager) view(R.id.viewapger);
		View line = view(R.id.iv_tapline);
		frames(activity, 1500, () -> {
			// Skipped until layout gives the pager a width, which also avoids dividing by zero.
			if (pager.getWidth() > 0) {
				// Expected margin = underline width × scrollX / pager width; for example, width
				// 360, pager 1080 and scrollX 540 give 180. The assertion allows 1 pixel for
				// rounding.
				int follows = line.getLayoutParams().width * pager.getScrollX() / pager.getWidth();
				assertEquals(follows, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin, 1);
			}
		});
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String next() {
		// getNextStartedActivity consumes the recorded intent, so calls check navigations in
		// order; with nothing started it returns null and getComponent throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void startShowsShelfWebTabsAvatarMenuSearchAndExits() throws Exception {
		// 书架：数据库里的两本书
		View root = activity.getWindow().getDecorView();
		SpringBoardPage page = find(root, SpringBoardPage.class).get(0);
		List<String> names = new ArrayList<String>();
		for (BookItem item : page.icons) {
			names.add(item.name);
		}
		assertTrue(names.toString(), names.contains("山海行记") && names.contains("本地小说"));

		// 书城和社区：签名的网址，注册了 JsAndroid
		List<String> urls = new ArrayList<String>();
		for (WebView web : find(root, WebView.class)) {
			assertNotNull(shadowOf(web).getJavascriptInterface("JsAndroid"));
			urls.add(shadowOf(web).getLastLoadedUrl());
		}
		// Exactly two WebViews are expected, in view-tree order: the store first, then the
		// community page, and both URLs must carry a signature parameter.
		assertEquals(2, urls.size());
		assertTrue(urls.get(0), urls.get(0).startsWith("http://m.reader.example/bookstore?") && urls.get(0).contains("signature="));
		assertTrue(urls.get(1), urls.get(1).startsWith("http://m.reader.example/sc/plate?") && urls.get(1).contains("signature="));

		// 头像：393219 后显示保存的头像
		File avatar = new File(AppData.getConfig().getCameraPath(), "avatar_0.jpg");
		jpeg(avatar, 7, 7);
		// Message code 393219 is delivered only when the looper is idled on the next line.
		AppData.getClient().sendCallBackMsg(393219);
		idle();
		BitmapDrawable pic = (BitmapDrawable) ((android.widget.ImageView) view(R.id.user_photo_shelf)).getDrawable();
		assertEquals(7, pic.getBitmap().getWidth());

		// 菜单：导入、同步、设置
		String[] opens = { FileBrowserActivity.class.getName(), null, UserSettingActivity.class.getName() };
		int[] items = { R.id.enter_bookstore, R.id.manager_book, R.id.setting_app };
		for (int i = 0; i < items.length; i++) {
			// The menu is reopened for each item because choosing an item is expected to dismiss
			// it.
			view(R.id.main_top_gift_tv).performClick();
			PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(items[i]).performClick();
			if (opens[i] != null) {
				assertEquals(opens[i], next());
			} else {
				assertEquals("开始后台同步，无需理会", ShadowToast.getTextOfLatestToast());
				List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
				assertEquals(BroadcastReceiverAction.upDataServerShelf, sent.get(sent.size() - 1).getAction());
			}
			assertTrue(!menu.isShowing());
		}

		// 搜索
		view(R.id.main_top_search_tv).performClick();
		assertEquals(LocalSearchActivity.class.getName(), next());

		// 返回两次退出
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		// This SecurityManager turns System.exit into an exception, so the test can see exit
		// status 0 without ending the JVM. checkPermission allows everything else, and the
		// previous manager is restored in finally.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			// The second press is expected to finish the activity and call System.exit(0).
			activity.onBackPressed();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabsSwitchByClickAndSwipeAndTheLineFollows() throws Exception {
		ViewPager pager = (ViewPager) view(R.id.viewapger);
		View line = view(R.id.iv_tapline);
		// The underline is one tab wide, so page n expects a left margin of n × that width.
		int third = line.getLayoutParams().width;
		int[] tabs = { R.id.main_top_Circle_tv, R.id.main_top_bookshelf_tv, R.id.main_top_bookstore_tv };
		// The tabs are clicked in the order community, shelf, store, so they map to pages 2, 0 and
		// 1.
		int[] pages = { 2, 0, 1 };
		for (int i = 0; i < tabs.length; i++) {
			view(tabs[i]).performClick();
			settle();
			assertEquals(pages[i], pager.getCurrentItem());
			assertEquals(third * pages[i], ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
		}
		// 向左滑到社区
		pager.beginFakeDrag();
		// Starting from page 1, a leftward drag of 60% of a page width is expected to settle the
		// pager on page 2.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		settle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(third * 2, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
	}
}
