/*
 * Exercises the bookstore web pages through the JavaScriptInterface that each WebView exposes.
 * Tests call bridge methods with JSON payloads passed through b64, take the intent each call
 * starts, and build the next activity from it. A page address is checked by fetching it and
 * finding the requested path echoed as a heading, which the tests take as the server accepting the
 * signed address. Calls back into the page appear as the WebView's last loaded javascript: URL,
 * and args() splits that URL into its arguments.
 */
package com.dortetix.read.ui.bookstore;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortetix.read.AppData;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.reading.OnlineReadingActivity;
import com.dortetix.read.ui.usercenter.UserLoginActivity;
import com.dortetix.read.ui.usercenter.WebInfoActivity;
import com.dortetix.read.util.BroadcastReceiverAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {

	@Rule
	public final StandIns stub = new StandIns();

	/** 书城首页 → 详情页 → 目录页，书城导航进二级页；每个页面地址都是服务器认可的签名地址 */
	@Test
	public void storeOpensDetailChapterListAndNavigation() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// await polls until the store WebView appears in the decor view tree.
		await(() -> first(main.getWindow().getDecorView(), WebView.class) != null);
		JavaScriptInterface store = bridge(first(main.getWindow().getDecorView(), WebView.class));

		store.getBookDetailUrl(b64("{\"url\":\"" + SC + "\",\"path\":\"book/webdetail/path/1001\"}"));
		Intent detail = shadowOf(main).getNextStartedActivity();
		Activity page = start(BookDetialWeb.class, detail);
		String url = shadowOf(webView(page)).getLastLoadedUrl();
		// The detail page must load exactly the URL carried in the intent.
		assertEquals(detail.getStringExtra("url"), url);
		assertTrue(fetch(url), fetch(url).contains("<h1>book/webdetail/path/1001</h1>"));

		bridge(webView(page)).goToContent(b64("{\"url\":\"" + SC + "\",\"path\":\"book/catalog/1001\",\"book\":\"" + b64(BOOK) + "\"}"));
		Intent list = shadowOf(page).getNextStartedActivity();
		assertEquals("山海行记", ((BookItem) list.getParcelableExtra("BookItem")).name);
		Activity chapters = start(BookChapterListWeb.class, list);
		assertTrue(fetch(shadowOf(webView(chapters)).getLastLoadedUrl()).contains("<h1>book/catalog/1001</h1>"));
		assertEquals(1, backKey(webView(chapters)));

		store.getScymUrl(b64("{\"url\":\"" + SC + "\",\"path\":\"book/sort\"}"));
		Intent nav = shadowOf(main).getNextStartedActivity();
		assertEquals(WebInfoActivity.class.getName(), nav.getComponent().getClassName());
		assertTrue(fetch(nav.getStringExtra("url")).contains("<h1>book/sort</h1>"));

		// The detail page's back button finishes it.
		page.findViewById(R.id.boe_back_bt).performClick();
		assertTrue(page.isFinishing());
	}

	/** 详情页加入书架（再加提示已加入）；免费试读打开书架上的这本书；目录页点章节从该章读起 */
	@Test
	public void addToShelfThenReadFromDetailAndFromAChapter() throws Exception {
		BookDetialWeb page = detail();
		JavaScriptInterface js = bridge(webView(page));
		String book = b64("{\"book\":\"" + b64(BOOK) + "\"}");
		// The first add shows 添加成功 and broadcasts upDataShelfAddBook; the second only shows
		// 已经加入书架, and the shelf keeps one copy.
		js.addBookshelf(book);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(BroadcastReceiverAction.upDataShelfAddBook, sent.get(sent.size() - 1).getAction());
		js.addBookshelf(book);
		assertEquals("已经加入书架", ShadowToast.getTextOfLatestToast());
		List<BookItem> shelf = AppData.getDataHelper().getBookShelfList();
		assertEquals(1, shelf.size());
		assertEquals(1001, shelf.get(0).onlineID);

		// Reading from the detail page opens the shelf record, matched here by its database id.
		js.getBookReading(book);
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(OnlineReadingActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(shelf.get(0).id, ((BookItem) read.getParcelableExtra("BookItem")).id);

		Intent list = new Intent(page, BookChapterListWeb.class).putExtra("url", SC + "book/catalog/1001")
				.putExtra("BookItem", shelf.get(0));
		Activity chapters = Robolectric.buildActivity(BookChapterListWeb.class, list).setup().get();
		// index is zero-based, so 2 opens 第3章.
		bridge(webView(chapters)).getContentChapter(b64("{\"index\":2}"));
		read = shadowOf(chapters).getNextStartedActivity();
		Activity reader = Robolectric.buildActivity(OnlineReadingActivity.class, read).setup().get();
		TextView text = (TextView) reader.findViewById(R.id.reading_text_tv);
		await(() -> text.getText().toString().startsWith("第3章"));
	}

	/** 打赏/月票要先登录；登录后打开打赏页，打赏、月票、签到、改昵称、消费记录把签名交回页面，服务器认可 */
	@Test
	public void tipsTicketsCheckInAndProfileGetSignedCallbacks() throws Exception {
		BookDetialWeb page = detail();
		String ticket = b64("{\"articleid\":\"1001\",\"type\":\"1\",\"path\":\"book/dashang\",\"url\":\"" + SC + "\"}");
		// Without a login, the ticket request opens UserLoginActivity instead of the tips page.
		bridge(webView(page)).getTicketTypeInfo(ticket);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		login();
		bridge(webView(page)).getTicketTypeInfo(ticket);
		Intent tips = shadowOf(page).getNextStartedActivity();
		assertEquals("1001", tips.getStringExtra("articleid"));
		assertTrue(fetch(tips.getStringExtra("url")).contains("\"articleid\":\"1001\""));
		page = Robolectric.buildActivity(BookDetialWeb.class, tips).setup().get();
		WebView web = webView(page);
		JavaScriptInterface js = bridge(web);
		String id = AppData.getClientUser().getID();
		// Each row holds the bridge method, its payload, the callback name the page must receive,
		// and text the server answer must contain; the check-in row expects empty text, so only
		// its heading counts.
		String[][] calls = {
				{ "getDashangInfo", "{\"articleid\":\"1001\",\"authorid\":\"7\",\"userid\":\"" + id + "\",\"money\":\"5\",\"path\":\"book/dashang/give\",\"reward_content\":\"好书\"}", "getDashangParams", "money" },
				{ "getYuepiaoInfo", "{\"articleid\":\"1001\",\"authorid\":\"7\",\"userid\":\"" + id + "\",\"ticket\":\"1\",\"path\":\"book/yuepiao/give\",\"reward_content\":\"月票\"}", "getYuepiaoParams", "ticket" },
				{ "getQiandaoInfo", "{\"path\":\"user/qiandao\"}", "getQiandaoParams", "" },
				{ "setNickName", "{\"path\":\"user/nickname\",\"nickname\":\"新名字\"}", "onsubmitNick", "新名字" },
				{ "getConsumePage", "{\"path\":\"user/consume\",\"url\":\"" + SC + "\",\"page\":\"2\"}", "getConsumePageSign", "page" } };
		for (String[] call : calls) {
			// Methods are called by name through reflection, and the callback URL is read only
			// after idle().
			JavaScriptInterface.class.getMethod(call[0], String.class).invoke(js, b64(call[1]));
			idle();
			String js6 = shadowOf(web).getLastLoadedUrl();
			assertTrue(js6, js6.startsWith("javascript:" + call[2] + "("));
			// 页面拿签名去请求：guid 是登录的用户，签名对得上
			String[] a = args(js6);
			assertEquals(id, a[1]);
			// The arguments are used in the order path, guid, param, signature, time to rebuild
			// the request the page would send.
			String answer = fetch(SC + a[0] + "?guid=" + a[1] + "&param=" + a[2] + "&signature=" + a[3] + "&time=" + a[4]);
			assertTrue(call[0] + " " + answer, answer.contains("<h1>" + a[0] + "</h1>") && answer.contains(call[3]));
		}
	}

	/** 详情页分享书：书的信息缺项时不分享（不崩）；https 的详情地址照原样分享 */
	@Test
	public void detailPageSharesTheBookLink() throws Exception {
		BookDetialWeb page = detail();
		// Dropping "status":0, from the book JSON leaves a field missing, so no share board is
		// created.
		bridge(webView(page)).getBookShareInfo(b64("{\"book\":\"" + b64(BOOK.replace("\"status\":0,", "")) + "\"}"));
		assertNull(page.shareBoard);
		bridge(webView(page)).getBookShareInfo(b64("{\"book\":\"" + b64(BOOK.replace("\"url\":\"http:", "\"url\":\"https:")) + "\"}"));
		assertTrue(page.shareBoard.isShowing());
		// With an https detail URL, the share board keeps the address unchanged.
		assertEquals("https://m.reader.example/book/webdetail/path/1001", ReflectionHelpers.getField(page.shareBoard, "mUrl"));
	}

	/** javascript:f('…',…) 的参数，\\uXXXX 还原 */
	static String[] args(String call) {
		// Takes the text between the first '(' and the last ')' and splits it at each comma; each
		// piece then loses its first and last character, the quotes.
		String[] a = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).split(",");
		for (int i = 0; i < a.length; i++) {
			Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(a[i].substring(1, a[i].length() - 1));
			StringBuffer s = new StringBuffer();
			while (m.find()) {
				// quoteReplacement keeps a decoded '$' or '\' from being read by appendReplacement
				// as a group reference or an escape.
				m.appendReplacement(s, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
			}
			a[i] = m.appendTail(s).toString();
		}
		return a;
	}
}
