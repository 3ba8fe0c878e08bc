/*
 * Covers account flows: login on three platforms, registration, password recovery and change,
 * feedback, the avatar change, settings and an expired token. Tests type into fields and click
 * buttons, then wait on clickAndAwait or an answered flag, each given a backend path, before they
 * check toasts, login state and the next started activity, which start() builds. SMS codes are
 * read back with Backend.lastCode. userCentre opens the user centre with a signed URL, and
 * result() answers activities started for result in the system's place.
 */
package com.dortetix.read.ui.usercenter;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.dortetix.read.AppData;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.util.UpdataNetUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Rule
	public final StandIns stub = new StandIns();

	/** 三个渠道各用自己的帐号登录，进入个人中心页（签名被服务器接受）；密码错误时提示 */
	@Test
	public void loginOnEachPlatformOpensTheUserCentre() throws Exception {
		UserLoginActivity shut = Robolectric.setupActivity(UserLoginActivity.class);
		shut.findViewById(R.id.boe_back_bt).performClick();// 没有焦点时返回
		assertTrue(shut.isFinishing());
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		type(login, R.id.phone_number_et, "13800000001");
		type(login, R.id.phone_password_et, "654321");
		login.findViewById(R.id.login_user_bt).performClick();
		// A wrong password shows both 登录失败 and 用户名或密码错误 and leaves the user logged out.
		await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
		assertFalse(AppData.getClientUser().isLogin());

		// The three tables are read by index: tab 3 with reader_one must log in on platform 1, and
		// tab 1 with the phone number must log in on platform 3.
		int[] tabs = { R.id.user_login_navigation1, R.id.user_login_navigation2, R.id.user_login_navigation3 };
		String[] accounts = { "13800000001", "reader_two", "reader_one" };
		int[] platforms = { 3, 2, 1 };
		// page keeps the intent from the last login, which the URL checks after the loop use.
		Intent page = null;
		for (int i = 0; i < tabs.length; i++) {
			final UserLoginActivity a = Robolectric.setupActivity(UserLoginActivity.class);
			a.findViewById(tabs[i]).performClick();
			type(a, R.id.phone_number_et, accounts[i]);
			type(a, R.id.phone_password_et, "123456");
			a.findViewById(R.id.login_user_bt).performClick();
			await(a::isFinishing);
			assertTrue(AppData.getClientUser().isLogin());
			assertEquals(platforms[i], AppData.getClientUser().getUserPlatform());
			page = shadowOf(a).getNextStartedActivity();
			assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("个人中心", page.getStringExtra("title"));
		}
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith("http://m.reader.example/sc/user/index?"));
		assertTrue(fetch(url).contains("<h1>个人中心</h1>"));
		// 中文参数的 Base64 带 '+'：地址里编码了，服务器解出的参数和签名才对得上
		String path = AppData.getConfig().getUrl("urlscuserindex");
		// The URL is built the same way as the page URL, with a Chinese nickname as its parameter,
		// and fetching it must echo that nickname.
		url = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), path,
				UpdataNetUtil.getWebParamMap(path, "{\"nickname\":\"书友甲\"}", true));
		assertTrue(fetch(url), fetch(url).contains("书友甲"));
	}

	/** 主界面→登录→注册：昵称与验证码的检查；注册后游客书架复制给新用户（一份），并同步到服务器 */
	@Test
	public void registerCopiesTheGuestShelfAndSyncsIt() throws Exception {
		BookItem book = new BookItem();
		book.name = "山海行记";
		book.onlineID = 1001;
		AppData.getDataHelper().insertBook(book);
		wifi();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The shelf avatar opens login, and login's title-bar button opens ForgetActivity, which
		// is used here for registration.
		main.findViewById(R.id.user_photo_shelf).performClick();
		UserLoginActivity login = start(UserLoginActivity.class, shadowOf(main).getNextStartedActivity());
		login.findViewById(R.id.title_right_tv).performClick();
		ForgetActivity reg = start(ForgetActivity.class, shadowOf(login).getNextStartedActivity());

		type(reg, R.id.phone_number_et, "13900000002");
		clickAndAwait(reg.findViewById(R.id.phone_authcode_bt), "user/telcheck");
		String code = Backend.lastCode("13900000002");
		// Types a code sure to differ from the one sent: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(reg, R.id.phone_authcode_et, "000000".equals(code) ? "111111" : "000000");
		type(reg, R.id.phone_password_et, "abcdef");
		// Each bad nickname is checked right after the click with no wait: 新书友! for its special
		// character and the nine-character 新书友新书友新书友 for its length.
		String[] names = { "新书友!", "新书友新书友新书友" };
		String[] toasts = { "昵称不能含有特殊字符", "昵称太长" };
		for (int i = 0; i < names.length; i++) {
			type(reg, R.id.user_nidmame, names[i]);
			reg.findViewById(R.id.regiter_user_bt).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		type(reg, R.id.user_nidmame, "新书友");
		clickAndAwait(reg.findViewById(R.id.regiter_user_bt), "account/create");// 验证码由服务器核对
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertFalse(AppData.getClientUser().isLogin());
		type(reg, R.id.phone_authcode_et, code);
		// The flag is registered before the click so the shelf sync answer is not missed.
		AtomicBoolean synced = answered("synchro/shelf");
		reg.findViewById(R.id.regiter_user_bt).performClick();
		await(synced::get);
		assertEquals("注册成功，进入用户中心", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppData.getClientUser().isLogin());
		List<BookItem> shelf = AppData.getDataHelper().getBookShelfList();
		// The guest book is now on the new user's shelf exactly once.
		assertEquals(1, shelf.size());
		assertEquals(1001, shelf.get(0).onlineID);
	}

	/** 登录页→找回密码：短信验证码，两次密码一致，重置后用新密码登录 */
	@Test
	public void findPasswordBySmsCodeThenLogInWithTheNewOne() throws Exception {
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.find_password_tv).performClick();
		FindPassWordActivity find = start(FindPassWordActivity.class, shadowOf(login).getNextStartedActivity());
		type(find, R.id.phone_number_et, "13800000001");
		clickAndAwait(find.findViewById(R.id.phone_authcode_bt), "user/telcheck");
		String code = Backend.lastCode("13800000001");
		type(find, R.id.phone_authcode_et, "000000".equals(code) ? "111111" : "000000");
		type(find, R.id.phone_password_et, "654321");
		// 654320 differs from 654321 in its last digit, and the mismatch is reported without
		// waiting.
		type(find, R.id.phone_password_again, "654320");
		find.findViewById(R.id.regiter_user_bt).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.phone_password_again, "654321");
		clickAndAwait(find.findViewById(R.id.regiter_user_bt), "updata/pass");// 验证码由服务器核对
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code keeps the page open for another try.
		assertFalse(find.isFinishing());
		type(find, R.id.phone_authcode_et, code);
		clickAndAwait(find.findViewById(R.id.regiter_user_bt), "updata/pass");
		assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		assertTrue(find.isFinishing());

		// The original login page is reused with the new password.
		type(login, R.id.phone_number_et, "13800000001");
		type(login, R.id.phone_password_et, "654321");
		login.findViewById(R.id.login_user_bt).performClick();
		await(login::isFinishing);
		assertTrue(AppData.getClientUser().isLogin());
	}

	/** 个人中心页的"修改密码"（渠道 1 的帐号，密码加前缀）；旧密码错误被拒，改后重新登录 */
	@Test
	public void changePasswordFromTheUserCentreThenLogInAgain() throws Exception {
		login("reader_one", 1);
		UserInfoActivity info = userCentre();
		// The resetpasswd path finishes the user centre and opens ModifyPassWordActivity.
		bridge(info).getMyMessage(b64("{\"url\":\"http://m.reader.example/\",\"path\":\"user/resetpasswd\"}"));
		assertTrue(info.isFinishing());
		ModifyPassWordActivity modify = start(ModifyPassWordActivity.class, shadowOf(info).getNextStartedActivity());
		// In this form phone_number_et holds the old password: 111111 is refused at once, while
		// 123456 goes on to the server.
		type(modify, R.id.phone_number_et, "111111");
		type(modify, R.id.phone_password_et, "abcdef");
		type(modify, R.id.phone_password_again, "abcdef");
		modify.findViewById(R.id.regiter_user_bt).performClick();
		assertEquals("密码错误无法修改", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.phone_number_et, "123456");
		clickAndAwait(modify.findViewById(R.id.regiter_user_bt), "user/modify/password");
		assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		UserLoginActivity login = start(UserLoginActivity.class, shadowOf(modify).getNextStartedActivity());
		// The third tab is the one that logged reader_one in on platform 1 in the first test.
		login.findViewById(R.id.user_login_navigation3).performClick();
		type(login, R.id.phone_number_et, "reader_one");
		type(login, R.id.phone_password_et, "abcdef");
		login.findViewById(R.id.login_user_bt).performClick();
		await(login::isFinishing);
		assertEquals(1, AppData.getClientUser().getUserPlatform());
	}

	/** 设置→意见反馈：空内容提示；超过 140 字截断；含引号与换行的意见提交成功 */
	@Test
	public void feedbackOf140CharsReachesTheServer() throws Exception {
		UserSettingActivity setting = Robolectric.setupActivity(UserSettingActivity.class);
		setting.findViewById(R.id.shelf_feedback).performClick();
		FeedbackActivity feedback = start(FeedbackActivity.class, shadowOf(setting).getNextStartedActivity());
		feedback.findViewById(R.id.title_right_tv).performClick();
		assertEquals("请填写您的意见！", ShadowToast.getTextOfLatestToast());
		StringBuilder text = new StringBuilder("\"夜间模式\"太亮\n");
		// Builds 150 characters, including a quote and a newline; the field keeps the first 140,
		// and the counter shows 0 left.
		while (text.length() < 150) {
			text.append("字");
		}
		type(feedback, R.id.et_suggest, text.toString());
		assertEquals(text.substring(0, 140), ((EditText) feedback.findViewById(R.id.et_suggest)).getText().toString());
		assertEquals("0", ((TextView) feedback.findViewById(R.id.tv_num)).getText().toString());
		clickAndAwait(feedback.findViewById(R.id.title_right_tv), "advise");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	/** 个人中心页和 JsAndroid；换头像：相册或拍照→裁剪→上传图片空间→更新 logo，页面刷新；再登录时取回新头像 */
	@Test
	public void userCentreChangesTheAvatarThroughAlbumOrCameraAndCrop() throws Exception {
		login("13800000001", 3);
		UserInfoActivity info = userCentre();
		assertEquals("个人中心", ((TextView) info.findViewById(R.id.top_title_tv)).getText().toString());
		WebView web = webView(info);
		assertEquals(info.getIntent().getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		// 页内链接进入下一层，页面报告层级 1：返回键先回到上一页
		shadowOf(web).pushEntryToHistory(info.getIntent().getStringExtra("url"));
		shadowOf(web).pushEntryToHistory("http://m.reader.example/sc/user/fans");
		// With two history entries and a reported level of 1, back calls goBack once and leaves
		// the activity open.
		bridge(info).getBrowserLevel(b64("{\"blevel\":1}"));
		info.onBackPressed();
		assertFalse(info.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		String guid = b64("{\"guid\":\"" + AppData.getClientUser().getID() + "\"}");

		bridge(info).getModifyLogo(guid);
		// Choosing the album item starts ACTION_PICK, and its answer must start the crop request
		// with the picked URI as data.
		choose(R.id.item_popupwindows_photo);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Intent crop = result(info, Intent.ACTION_PICK, new Intent().setData(picked));
		assertEquals(picked, crop.getData());

		bridge(info).getModifyLogo(guid);
		choose(R.id.item_popupwindows_camera);
		// The camera intent names its output file in EXTRA_OUTPUT; a 640 by 640 JPEG is written
		// there before the capture is answered with no data, and crop then gets that file's URI
		// and outputX 100.
		Intent camera = shadowOf(info).peekNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(photo, 640, 640);
		crop = result(info, MediaStore.ACTION_IMAGE_CAPTURE, null);
		assertEquals(Uri.fromFile(photo), crop.getData());
		assertEquals(100, crop.getIntExtra("outputX", 0));

		// The reload count is taken before the crop result, so that exactly one reload can be
		// checked after the upload.
		int reloads = shadowOf(web).getReloadInvocations();
		final List<Integer> sent = new ArrayList<Integer>();
		// Replacing the client's callback handler records the what code of each message sent to
		// it.
		AppData.getClient().setCallBackHander(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		});
		AtomicBoolean logo = answered("update/logo");
		// The crop result carries a 100 by 100 bitmap in the data extra, which starts the upload
		// ending in update/logo.
		result(info, "com.android.camera.action.CROP",
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		await(logo::get);
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
		assertTrue(sent.contains(393219));// 主界面刷新头像
		// A second back press now finishes the activity.
		info.onBackPressed();
		assertTrue(info.isFinishing());

		File avatar = new File(AppData.getConfig().getUserLogoPath());
		// Deleting the local avatar and logging in again must bring back the uploaded one, 100
		// pixels wide.
		assertTrue(avatar.delete());
		login("13800000001", 3);
		await(avatar::exists);
		assertEquals(100, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
	}

	/** 设置：缓存大小与清理，用户须知、关于，退出登录 */
	@Test
	public void settingsClearTheCacheOpenThePagesAndLogOut() throws Exception {
		login("13800000001", 3);
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
		// 2048 bytes in the cache directory are expected to show as a size in KB.
		new FileOutputStream(junk).write(new byte[2048]);
		UserInfoActivity info = userCentre();
		info.findViewById(R.id.main_top_right).performClick();// 编辑
		UserSettingActivity setting = start(UserSettingActivity.class, shadowOf(info).getNextStartedActivity());
		TextView size = (TextView) setting.findViewById(R.id.catch_text);
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));
		setting.findViewById(R.id.user_clear_cache).performClick();
		// Confirming the dialog clears the cache: the toast reads 清理完毕, the size reads 0.0Byte and
		// the file is gone, and a second try only reports an empty cache.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0Byte", size.getText().toString());
		assertFalse(junk.exists());
		setting.findViewById(R.id.user_clear_cache).performClick();
		assertEquals("你的手机缓存已为空，无须再清理！", ShadowToast.getTextOfLatestToast());

		setting.findViewById(R.id.shelf_user_needknown).performClick();
		ConsumeActivity notice = start(ConsumeActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals("用户须知", ((TextView) notice.findViewById(R.id.top_title_tv)).getText().toString());
		setting.findViewById(R.id.about_our_rl).performClick();
		AboutActivity about = start(AboutActivity.class, shadowOf(setting).getNextStartedActivity());
		assertTrue(((TextView) about.findViewById(R.id.about_version_tv)).getText().toString().startsWith("阅读 V"));

		// Logging out hides the button and resets the user ID to "0".
		setting.findViewById(R.id.gobackBt).performClick();
		assertEquals("帐号已退出", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, setting.findViewById(R.id.gobackBt).getVisibility());
		assertFalse(AppData.getClientUser().isLogin());
		assertEquals("0", AppData.getClientUser().getID());
	}

	/** 页面打开网址（WebInfoActivity，带 JsAndroid）；令牌过期（SN005）时退出并转到登录 */
	@Test
	public void webInfoPageAndAnExpiredTokenLeadsToLogin() throws Exception {
		login("13800000001", 3);
		UserInfoActivity info = userCentre();
		// The URL itself is the payload, and the page must load it as given, with JsAndroid
		// registered.
		bridge(info).getPageUrl(b64("http://m.reader.example/notice"));
		WebInfoActivity page = start(WebInfoActivity.class, shadowOf(info).getNextStartedActivity());
		WebView web = webView(page);
		assertEquals("http://m.reader.example/notice", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getJavascriptInterface("JsAndroid") instanceof JavaScriptInterface);
		assertEquals(1, backKey(web));// 一次返回键退一页
		page.findViewById(R.id.boe_back_bt).performClick();
		assertTrue(page.isFinishing());

		ReflectionHelpers.setField(backendUser(), "tokenTime", 0L);// 30 天前登录
		// The password change is sent with the right old password, so the expected logout comes
		// from the expired token and not from the form.
		ModifyPassWordActivity modify = Robolectric.setupActivity(ModifyPassWordActivity.class);
		type(modify, R.id.phone_number_et, "123456");
		type(modify, R.id.phone_password_et, "abcdef");
		type(modify, R.id.phone_password_again, "abcdef");
		clickAndAwait(modify.findViewById(R.id.regiter_user_bt), "user/modify/password");
		assertFalse(AppData.getClientUser().isLogin());
		assertEquals("0", AppData.getClientUser().getID());
		// The intent started after logout is built as UserLoginActivity.
		start(UserLoginActivity.class, shadowOf(modify).getNextStartedActivity());
	}

	/** 登录后个人中心页，如登录页所开 */
	static UserInfoActivity userCentre() {
		String path = AppData.getConfig().getUrl("urlscuserindex");
		// The parameter carries the user's ID as userGuid with userType 1, and getWebParamMap is
		// called with true, as in the first test.
		String param = "{\"userGuid\":\"" + AppData.getClientUser().getID() + "\",\"userType\":1}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("url", UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), path,
						UpdataNetUtil.getWebParamMap(path, param, true)))
				.putExtra("title", "个人中心");
		return start(UserInfoActivity.class, intent);
	}

	/** 为结果启动的 action 送回结果（如系统那样），答出下一个为结果启动的意图 */
	static Intent result(Activity a, String action, Intent data) {
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// Checking the action first makes sure the result goes to the request the test expects;
		// receiveResult then delivers RESULT_OK with the data to the activity.
		assertEquals(action, asked.getAction());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
		ShadowActivity.IntentForResult next = shadowOf(a).peekNextStartedActivityForResult();
		// Returns null when the result starts nothing further for result.
		return next == null ? null : next.intent;
	}
}
