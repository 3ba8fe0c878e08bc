package com.dortetix.read.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.dortetix.read.util.UpdataNetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private StubServer stub;

	@Before
	public void start() throws Exception {
		stub = StubServer.start(0);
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

	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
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
