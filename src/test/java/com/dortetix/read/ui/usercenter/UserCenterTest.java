package com.dortetix.read.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.dortetix.read.AppData;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.dortetix.read.util.UpdataNetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.Backend;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private StubServer stub;

	@Before
	public void start() throws Exception {
		stub = StubServer.start(0);
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** U1：三个渠道各用自己的帐号登录，进入个人中心页（签名被服务器接受）；密码错误时提示 */
	@Test
	public void loginOnEachPlatformOpensTheUserCentre() throws Exception {
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		type(login, R.id.phone_number_et, "13800000001");
		type(login, R.id.phone_password_et, "654321");
		login.findViewById(R.id.login_user_bt).performClick();
		await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
		assertFalse(AppData.getUser_2().isLogin());

		int[] tabs = { R.id.user_login_navigation1, R.id.user_login_navigation2, R.id.user_login_navigation3 };
		String[] accounts = { "13800000001", "reader_two", "reader_one" };
		int[] platforms = { 3, 2, 1 };
		Intent page = null;
		for (int i = 0; i < tabs.length; i++) {
			final UserLoginActivity a = Robolectric.setupActivity(UserLoginActivity.class);
			a.findViewById(tabs[i]).performClick();
			type(a, R.id.phone_number_et, accounts[i]);
			type(a, R.id.phone_password_et, "123456");
			a.findViewById(R.id.login_user_bt).performClick();
			await(a::isFinishing);
			assertTrue(AppData.getUser_2().isLogin());
			assertEquals(platforms[i], AppData.getUser_2().getUserPlatform());
			page = shadowOf(a).getNextStartedActivity();
			assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("个人中心", page.getStringExtra("title"));
		}
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith("http://m.reader.example/sc/user/index?"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>个人中心</h1>"));
		}
	}

	/** U2：主界面→登录→注册：昵称与验证码的检查；注册后游客书架复制给新用户（一份），并同步到服务器 */
	@Test
	public void registerCopiesTheGuestShelfAndSyncsIt() throws Exception {
		BookItem book = new BookItem();
		book.name = "山海行记";
		book.onlineID = 1001;
		AppData.getDataHelper().insertBook(book);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.user_photo_shelf).performClick();
		UserLoginActivity login = start(UserLoginActivity.class, shadowOf(main).getNextStartedActivity());
		login.findViewById(R.id.title_right_tv).performClick();
		ForgetActivity reg = start(ForgetActivity.class, shadowOf(login).getNextStartedActivity());

		type(reg, R.id.phone_number_et, "13900000002");
		clickAndAwait(reg.findViewById(R.id.phone_authcode_bt), "user/telcheck");
		String code = Backend.lastCode("13900000002");
		type(reg, R.id.phone_authcode_et, "000000".equals(code) ? "111111" : "000000");
		type(reg, R.id.phone_password_et, "abcdef");
		String[] names = { "新书友!", "新书友新书友新书友", "新书友" };
		String[] toasts = { "昵称不能含有特殊字符", "昵称太长", "验证码错误" };
		for (int i = 0; i < names.length; i++) {
			type(reg, R.id.user_nidmame, names[i]);
			reg.findViewById(R.id.regiter_user_bt).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		type(reg, R.id.phone_authcode_et, code);
		AtomicBoolean synced = answered("synchro/shelf");
		reg.findViewById(R.id.regiter_user_bt).performClick();
		await(synced::get);
		assertEquals("注册成功，进入用户中心", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppData.getUser_2().isLogin());
		List<BookItem> shelf = AppData.getDataHelper().getBookShelfList();
		assertEquals(1, shelf.size());
		assertEquals(1001, shelf.get(0).onlineID);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void login(String account, int platform) {
		UpdataNetUtil.loginUserWithAccount(account, "123456", true, platform, new RequestCallbackInterface() {
			@Override
			public void requestCode(int code) {
			}
		});
		await(() -> AppData.getUser_2().isLogin());
	}

	/** 点击后等 app 发往 path 的请求得到回答并交给界面 */
	static void clickAndAwait(View view, String path) {
		AtomicBoolean done = answered(path);
		view.performClick();
		await(done::get);
	}

	static AtomicBoolean answered(final String path) {
		final AtomicBoolean done = new AtomicBoolean();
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

	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
