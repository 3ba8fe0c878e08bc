/*
 * Static helpers shared by the Robolectric tests. They provide a JUnit rule that starts and stops
 * a local StubServer for each test, and loops that idle the main looper until a condition holds or
 * a number of drawn frames pass. Others log in through the app's own network utility, simulate
 * Wi-Fi, listen for request completion on the app's Volley queue, search view trees, reach the
 * WebView and its JavaScript bridge, and read the stub backend's state by reflection. Most helpers
 * assume AppData already exists and poll rather than block, so Volley responses arrive only while
 * the main looper is idled.
 */
package com.dortetix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dortetix.read.ui.bookstore.BookDetialWeb;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.MyWebView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.Backend;
import stubs.StubServer;

/** 各测试共用的：替身服务器、等待主线程、登录、网页与 JsAndroid、输入、逐帧推进、Wi-Fi、替身后台的状态 */
public class JobTest {

	/**
	 * Base address of the mobile site; detail() builds the book page URL from it and backKey
	 * pushes history entries under it.
	 */
	public static final String SC = "http://m.reader.example/";
	public static final String BOOK = "{\"articleid\":1001,\"title\":\"山海行记\",\"author\":\"林远\",\"description\":\"少年林舟离开海边小城。\","
			+ "\"status\":0,\"counts\":12,\"image\":\"http://reader-images.bucket.example/cover/1001.png\",\"url\":\"" + SC + "book/webdetail/path/1001\"}";

	/** 每个测试前启动替身服务器（JVM 代理指向它），测试后停下 */
	public static class StandIns extends ExternalResource {
		private StubServer server;

		@Override
		protected void before() throws Throwable {
			// Port 0 leaves the choice of port to StubServer.
			server = StubServer.start(0);
		}

		@Override
		protected void after() {
			stop();
		}

		public void stop() {
			server.stop();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 空转主线程（Volley 在这里交付）直到 done */
	public static void await(BooleanSupplier done) {
		// Gives a 20 second deadline; on timeout the failure message carries the latest toast
		// text, which shows what the app last reported to the user.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out " + ShadowToast.getTextOfLatestToast());
			}
			idle();
			try {
				// The 10 ms real sleep gives Volley's worker threads time to produce responses
				// between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void await(TextView text, String part) {
		await(() -> text.getText().toString().contains(part));
	}

	/** 走 ms 毫秒的时钟，每 10 ms 画一帧（动画随绘制推进），每帧后 check；后台线程（如读库）也得以运行 */
	public static void frames(Activity activity, int ms, Runnable check) throws InterruptedException {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Runs ms / 10 frames with integer division, so 1500 gives 150 frames and 15 gives 1.
		// idleFor advances the paused looper clock by 10 ms each time, and drawing the decor view
		// steps animations that advance as they draw.
		for (int i = 0; i < ms / 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			activity.getWindow().getDecorView().draw(canvas);
			check.run();
			// The fake clock does not wait for real threads, so this short sleep lets background
			// work such as database loads make progress.
			Thread.sleep(2);
		}
	}

	/** 种子用户 13800000001 / 123456 走 app 的登录 */
	public static void login() {
		login("13800000001", 3);
	}

	public static void login(String account, int platform) {
		final int[] code = { 0 };
		// The callback receives a result code. The wait ends on any nonzero code, and the
		// assertion then requires 393217, so a failed login shows up as an assertion and not a
		// timeout.
		UpdataNetUtil.loginUserWithAccount(account, "123456", true, platform, c -> code[0] = c);
		await(() -> code[0] != 0);
		assertEquals(393217, code[0]);
	}

	/** 连上 Wi-Fi */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi network, so code that reads the active
		// network type gets ConnectivityManager.TYPE_WIFI.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** 等 app 发往 path 的请求得到回答并交给界面 */
	public static AtomicBoolean answered(final String path) {
		final AtomicBoolean done = new AtomicBoolean();
		// The listener is added to the shared queue and never removed, so it keeps running for
		// later requests. It matches by endsWith, so any URL ending in path sets the flag.
		AppData.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				if (request.getUrl().endsWith(path)) {
					done.set(true);
				}
			}
		});
		return done;
	}

	/** 点击后等 app 发往 path 的请求得到回答并交给界面 */
	public static void clickAndAwait(View view, String path) {
		// The listener must exist before the click; a request that finished earlier would never
		// set the flag.
		AtomicBoolean done = answered(path);
		view.performClick();
		await(done::get);
	}

	/** 打开 intent 所指的界面，它应是 type */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checks the target class before building, so a wrong navigation fails here with both
		// class names and not later as a cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 书 1001 的详情页 */
	public static BookDetialWeb detail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetialWeb.class).putExtra("url", SC + "book/webdetail/path/1001");
		return Robolectric.buildActivity(BookDetialWeb.class, intent).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 底部弹出的选项 */
	public static void choose(int item) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
	}

	/** 界面树里类型正是 type 的各个 view，先序 */
	public static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// Uses exact class equality, so subclasses of type are not collected.
		if (view.getClass() == type) {
			out.add(type.cast(view));
		}
		// The loop condition tests instanceof on every pass, so a leaf view never enters the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return out;
	}

	public static <T extends View> T first(View view, Class<T> type) {
		List<T> all = find(view, type);
		// Returns null rather than throwing when nothing matches.
		return all.isEmpty() ? null : all.get(0);
	}

	public static WebView webView(Activity activity) {
		return ((MyWebView) activity.findViewById(R.id.myWebView)).getWebView();
	}

	/** 网页有三页历史时按一次返回键（按下、抬起交给它的 OnKeyListener，这里的 WebView 不转交按键），返回后退了几页 */
	public static int backKey(WebView web) {
		// Three history entries guarantee there is a page to go back to.
		for (String page : new String[] { "a", "b", "c" }) {
			shadowOf(web).pushEntryToHistory(SC + page);
		}
		// Fetches the key listener from View's private listener holder by reflection and calls it
		// with a down event and then an up event.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Counts goBack calls on the shadow, so one press that goes back one page returns 1.
		return shadowOf(web).getGoBackInvocations();
	}

	/** 页面注册的 JsAndroid */
	public static JavaScriptInterface bridge(WebView web) {
		JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("JsAndroid");
		assertNotNull(js);
		return js;
	}

	public static JavaScriptInterface bridge(Activity activity) {
		return bridge(webView(activity));
	}

	public static String b64(String s) {
		// NO_WRAP keeps the encoding on one line with no trailing newline.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** 网页请求（经代理到替身服务器） */
	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void jpeg(File file, int width, int height) throws Exception {
		// Creates missing parent directories first. The bitmap is blank, so callers can tell the
		// file apart only by its size.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** 替身后台（stubs.Backend）本身，和它的私有字段 */
	public static Object backend() {
		// Reads Backend's static field current by reflection; backend(String) then reads any named
		// field of that object.
		return ReflectionHelpers.getStaticField(Backend.class, "current");
	}

	public static <T> T backend(String field) {
		return ReflectionHelpers.getField(backend(), field);
	}

	/** 替身后台里登录用户的记录 */
	public static Object backendUser() {
		// Looks up the users map by the logged-in user's ID, so a login must come first; the
		// result is null when the backend has no such user.
		return JobTest.<Map<?, ?>>backend("users").get(AppData.getClientUser().getID());
	}
}
