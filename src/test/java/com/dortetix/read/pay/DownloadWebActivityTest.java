/*
 * Drives the paid-content flow under Robolectric: each bridge call on a web page starts an
 * activity, and the test builds that activity from the started intent to go on. The first test
 * places one chapter order twice, once with a zero balance and once after the backend user's
 * balance is set to 100, and checks the stored chapter types of book 1001 each time. The second
 * goes from the recharge type through pay-way pages to WebPayActivity and then to post/wxpay, and
 * both end in a failed payment. start calls login before each test.
 */
package com.dortetix.read.pay;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.entity.OnlineChapterInfo;
import com.dortetix.read.reading.OnlineReadingActivity;
import com.dortetix.read.ui.bookstore.BookDetialWeb;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.view.MyWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DownloadWebActivityTest {

	@Rule
	public final StandIns stub = new StandIns();

	@Before
	public void start() throws Exception {
		login();
	}

	/** 批量购买：余额为 0 时购买失败、章节不变；余额够时买下的章节在章节库标为 2，重开阅读 */
	@Test
	public void buyingChaptersFailsUnpaidAndMarksBoughtChapters() throws Exception {
		BookItem book = new BookItem();
		book.name = "山海行记";
		book.onlineID = 1001;
		book.chapterTotal = 12;
		// lastChapterPos is zero-based: 5 opens the sixth chapter, the first one the reader shows
		// as paid (收费章节).
		book.lastChapterPos = 5;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineReadingActivity.class).putExtra("BookItem", book);
		TextView text = (TextView) Robolectric.buildActivity(OnlineReadingActivity.class, intent).setup().get().findViewById(R.id.reading_text_tv);
		// Reading the book first lets the app store the catalog of book 1001 that types() reads
		// later; waiting for the paid-chapter text means that load has finished.
		await(text, "收费章节");

		BookDetialWeb page = detail();
		// The book JSON goes through b64 on its own and is embedded as a string in the payload,
		// which then goes through b64 again.
		bridge(webView(page)).getBuyBookInfo(b64("{\"book\":\"" + b64(BOOK) + "\"}"));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("批量购买", next.getStringExtra("title"));
		DownloadWebActivity count = Robolectric.buildActivity(DownloadWebActivity.class, next).setup().get();
		// 页面选好章节后取章节数页，再在那页购买
		String order = b64("{\"path\":\"chapter/buy\",\"articleid\":\"1001\",\"from\":\"5\",\"chapterFromTo\":\"2\"}");
		bridge(webView(count)).getChapterNums(order);
		assertTrue(count.isFinishing());
		next = shadowOf(count).getNextStartedActivity();
		assertEquals(JavaScriptInterface.COMEDETIAL, next.getStringExtra("come"));
		DownloadWebActivity buy = Robolectric.buildActivity(DownloadWebActivity.class, next).setup().get();
		JavaScriptInterface js = bridge(webView(buy));
		// With no balance the order fails: a 购买失败 toast, no dialog left showing, and the chapter
		// types unchanged, with zeros up to index 4 and ones from index 5.
		js.getOrderRespond(order);
		await(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[0, 0, 0, 0, 0, 1, 1, 1]", types());

		ReflectionHelpers.setField(backendUser(), "balance", 100L);
		js.getOrderRespond(order);
		await(buy::isFinishing);
		// from 5 with chapterFromTo 2 covers indices 5 and 6, so both turn from 1 to 2 while index
		// 7 stays 1.
		assertEquals("[0, 0, 0, 0, 0, 2, 2, 1]", types());
		next = shadowOf(buy).getNextStartedActivity();
		assertEquals(OnlineReadingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, ((BookItem) next.getParcelableExtra("BookItem")).onlineID);
		assertEquals(5, next.getIntExtra("buynum", 0));
	}

	/** 充值：选支付方式后取服务器订单号打开支付页，页面回报未支付；微信支付没有微信，不会支付 */
	@Test
	public void rechargeOpensThePayPageForAServerOrderAndWeChatPayDoesNotPay() throws Exception {
		BookDetialWeb tips = detail();
		bridge(webView(tips)).getRechargeInfo(b64("{\"path\":\"recharge/type\"}"));
		Intent next = shadowOf(tips).getNextStartedActivity();
		assertTrue(fetch(next.getStringExtra("url")).contains("<h1>recharge/type</h1>"));
		DownloadWebActivity recharge = Robolectric.buildActivity(DownloadWebActivity.class, next).setup().get();
		bridge(webView(recharge)).getMyRecord(b64("{\"path\":\"user/account\"}"));
		assertTrue(fetch(shadowOf(recharge).getNextStartedActivity().getStringExtra("url")).contains("<h1>user/account</h1>"));

		Activity pay = payWay(recharge, 2);
		bridge(webView(pay)).getPayInfo(b64("{\"money\":\"10\"}"));
		// The order number comes from the server, so the pay page starts later and the test waits
		// until an activity has been started.
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		next = shadowOf(pay).getNextStartedActivity();
		assertEquals(WebPayActivity.class.getName(), next.getComponent().getClassName());
		String page = fetch(next.getStringExtra("url"));
		assertTrue(page, page.contains("<h1>web/pay</h1>") && page.contains("\"orderno\":\"R") && page.contains("\"pay\":\"10\""));
		WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, next).setup().get();
		assertEquals("支付", ((TextView) web.findViewById(R.id.common_top_title_tv)).getText().toString());
		assertEquals(1, backKey(((MyWebView) web.findViewById(R.id.pay_webview)).getWebView()));
		Object androidjs = shadowOf(((MyWebView) web.findViewById(R.id.pay_webview)).getWebView()).getJavascriptInterface("androidjs");
		// setPayResult is looked up by reflection on the object registered as androidjs;
		// setAccessible lets the call go through even if that object's class is not public, and
		// result 0 is expected to give the failure toast.
		Method result = androidjs.getClass().getMethod("setPayResult", int.class);
		result.setAccessible(true);
		result.invoke(androidjs, 0);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		AtomicBoolean done = answered("post/wxpay");
		bridge(webView(payWay(pay, 3))).getPayInfo(b64("{\"money\":\"10\"}"));
		await(done::get);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	/** 充值页上"余额不足，去充值"：按页面给的支付方式打开新的充值页，原页面关闭 */
	private static Activity payWay(Activity from, int prepaid) {
		// Asking for another pay way finishes the current page and starts a new
		// DownloadWebActivity whose payType extra equals prepaid; because getIntExtra defaults to
		// 0, a missing extra would pass only if prepaid were 0.
		bridge(webView(from)).getPayWay(b64("{\"path\":\"recharge/pay\",\"prepaid\":" + prepaid + "}"));
		assertTrue(from.isFinishing());
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(prepaid, next.getIntExtra("payType", 0));
		return Robolectric.buildActivity(DownloadWebActivity.class, next).setup().get();
	}

	/**
	 * Renders the type of each of the first eight stored chapters of book 1001 in the same form as
	 * List.toString, for example [0, 0, 0, 0, 0, 1, 1, 1]; subList throws if fewer than eight
	 * chapters are stored.
	 */
	private static String types() {
		StringBuilder s = new StringBuilder();
		List<OnlineChapterInfo> list = AppData.getContentHelper(1001).getChapterList();
		for (OnlineChapterInfo info : list.subList(0, 8)) {
			s.append(s.length() == 0 ? "[" : ", ").append(info.type);
		}
		return s.append("]").toString();
	}
}
