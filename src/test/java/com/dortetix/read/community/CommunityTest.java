package com.dortetix.read.community;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dortetix.read.AppData;
import com.dortetix.read.JobTest;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.util.Bimp;
import com.dortetix.read.view.bigpicture.SubsamplingScaleImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Rule
	public final StandIns stub = new StandIns();
	private final Application app = RuntimeEnvironment.getApplication();

	/** 以种子用户 13800000001 / 123456 走 app 的登录 */
	@Before
	public void login() throws Exception {
		JobTest.login();
	}

	@After
	public void stop() {
		Bimp.paths.clear();
		Bimp.bitmaps.clear();
		Bimp.loaded = 0;
	}

	/** 社区页签点进版块页，再进话题详情：评论框发出评论后网页刷新；关注以登录用户签名回调网页 */
	@Test
	public void plateTopicDetailCommentAndFollow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView tab = null;
		for (WebView w : find(main.getWindow().getDecorView(), WebView.class)) {
			if (shadowOf(w).getLastLoadedUrl().startsWith(SC + "sc/plate?")) {
				tab = w;
			}
		}
		bridge(tab).getPageUrl(b64("{\"url\":\"" + SC + "\",\"path\":\"sc/topics\",\"plate_id\":\"7\"}"));
		Activity plate = start(CommunityWebActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(shadowOf(webView(plate)).getLastLoadedUrl().startsWith(SC + "sc/topics?"));

		bridge(webView(plate)).getPageUrl(b64("{\"url\":\"" + SC + "\",\"path\":\"sc/topic/55\"}"));
		Activity detail = start(CommunityDetailWebActivity.class, shadowOf(plate).getNextStartedActivity());
		final WebView page = webView(detail);
		assertEquals(View.GONE, detail.findViewById(R.id.title_right_tv).getVisibility());

		bridge(page).getPathInfo(b64("{\"path\":\"comment/55\",\"content\":\"\",\"type\":1}"));
		idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_send_container).getVisibility());
		EditText edit = (EditText) detail.findViewById(R.id.et_comment);
		assertEquals("评论", edit.getHint().toString());
		edit.setText("写得好");
		detail.findViewById(R.id.tv_send).performClick();
		await(() -> shadowOf(page).getReloadInvocations() == 1);
		JSONObject comment = kept("comment/").get(0);
		assertEquals("comment/55 写得好 " + AppData.getClientUser().getID(),
				comment.get("path") + " " + comment.get("content") + " " + comment.get("guid"));

		bridge(page).getFollow(b64("{\"path\":\"attention/to\",\"from\":\"" + AppData.getClientUser().getID() + "\",\"to\":\"10002\"}"));
		idle();
		String call = shadowOf(page).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:follow('attention\\u002fto','" + AppData.getClientUser().getID() + "',"));
	}

	/** 版块页“发表”→ 发起页（签名回调网页）选投票 → 投票页提交：提示“发起成功”，投票页关闭，版块页刷新 */
	@Test
	public void startAVote() throws Exception {
		Activity community = plate();
		WebView plate = webView(community);
		community.findViewById(R.id.main_top_right).performClick();
		Activity add = start(TopicAddWebActivity.class, shadowOf(community).getNextStartedActivity());
		assertTrue(shadowOf(webView(add)).getLastLoadedUrl().startsWith(SC + "book/topic?"));
		assertEquals(1, backKey(webView(add)));
		bridge(webView(add)).getVoteItem(b64("{\"path\":\"vote/7\",\"type\":\"1\"}"));
		idle();
		String sign = shadowOf(webView(add)).getLastLoadedUrl();
		assertTrue(sign, sign.startsWith("javascript:getVoteSign('vote\\u002f7','" + AppData.getClientUser().getID() + "',"));

		bridge(webView(add)).getPublishUrl(b64("{\"type\":1,\"url\":\"" + SC + "\",\"path\":\"vote/page/\"}"));
		assertTrue(add.isFinishing());
		final Activity vote = start(TopicAddWebActivity.class, shadowOf(add).getNextStartedActivity());
		assertTrue(shadowOf(webView(vote)).getLastLoadedUrl().startsWith(SC + "vote/page/7?"));

		bridge(webView(vote)).getVoteInfo(b64("{\"path\":\"vote/\",\"data\":\"[\\\"红\\\",\\\"蓝\\\"]\"}"));
		await(() -> vote.isFinishing());
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		JSONObject kept = kept("vote/").get(0);
		assertEquals("vote/7 [\"红\",\"蓝\"]", kept.get("path") + " " + kept.get("files"));
		idle();
		assertEquals(1, shadowOf(plate).getReloadInvocations());
	}

	/** 发帖：相册选一张、拍照一张，缩略图进格子，点开看图；发表后图片上传、帖子发出，版块页刷新 */
	@Test
	public void publishAPostWithAlbumAndCameraPictures() throws Exception {
		// 相册里的一张照片（媒体库记下它，文件存在它给的路径）
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		jpeg(new File(c.getString(0)), 40, 30);
		c.close();
		Activity community = plate();
		WebView plate = webView(community);
		community.findViewById(R.id.main_top_right).performClick();
		Activity add = start(TopicAddWebActivity.class, shadowOf(community).getNextStartedActivity());
		bridge(webView(add)).getPublishUrl(b64("{\"type\":0}"));
		ActivityController<PublshDynamicActivity> publish = Robolectric.buildActivity(PublshDynamicActivity.class,
				shadowOf(add).getNextStartedActivity()).setup();
		final PublshDynamicActivity post = publish.get();

		post.findViewById(R.id.add_piciure).performClick();
		choose(R.id.item_popupwindows_photo);
		Activity album = start(ImageGridActivity.class, shadowOf(post).getNextStartedActivity());
		((GridView) album.findViewById(R.id.image_grid_view)).performItemClick(null, 0, 0);
		album.findViewById(R.id.title_right_tv).performClick();
		assertTrue(album.isFinishing());
		publish.pause().stop().restart().resume();
		final GridView grid = (GridView) post.findViewById(R.id.noScrollgridview);
		await(() -> grid.getAdapter().getCount() == 2);

		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		post.findViewById(R.id.add_piciure).performClick();
		choose(R.id.item_popupwindows_camera);
		Intent camera = shadowOf(post).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		// 拍照回来：onRestart、onStart，然后才是 onActivityResult、onResume
		publish.pause().stop().restart();
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		publish.resume();
		await(() -> grid.getAdapter().getCount() == 3);

		grid.performItemClick(null, 1, 1);
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class,
				shadowOf(post).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList(1, Bimp.bitmaps.get(0), Bimp.bitmaps.get(1)), shown(pager));

		type(post, R.id.dynamic_content, "今天读完了山海行记");
		post.findViewById(R.id.main_top_right).performClick();
		await(() -> post.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JSONObject topic = kept("add/topic").get(0);
		assertEquals("今天读完了山海行记 7 2", topic.get("content") + " " + topic.get("plate_id") + " "
				+ topic.getJSONArray("files").length());
		assertEquals(0, Bimp.paths.size());
		idle();
		assertEquals(1, shadowOf(plate).getReloadInvocations());
	}

	/** 发帖：读不出的图（文件已删）跳过，其余进格子；没有 SD 卡时拍照回来不加图；拍照时界面重建，照片照样加入 */
	@Test
	public void unreadablePictureNoSdCardAndRecreatedScreen() throws Exception {
		File good = new File(app.getCacheDir(), "good.jpg");
		jpeg(good, 40, 30);
		ActivityController<PublshDynamicActivity> publish = Robolectric.buildActivity(PublshDynamicActivity.class).setup();
		// 从相册选了两张回来
		Bimp.paths.addAll(Arrays.asList(new File(app.getCacheDir(), "gone.jpg").getPath(), good.getPath()));
		publish.pause().stop().restart().resume();
		await(() -> Bimp.loaded == 1 && Bimp.paths.size() == 1);
		assertEquals(Arrays.asList(good.getPath()), Bimp.paths);

		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		publish.get().onCameraClick();
		assertEquals("请查看sd卡是否存在", ShadowToast.getTextOfLatestToast());
		shadowOf(publish.get()).receiveResult(shadowOf(publish.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(1, Bimp.paths.size());

		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		publish.get().onCameraClick();
		Intent camera = shadowOf(publish.get()).getNextStartedActivity();
		publish.recreate();
		shadowOf(publish.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Bimp.paths.get(1));
	}

	/** 话题里点图：网页给的图片地址按签名拼好，看图页从第 num 张起，图从图片空间下载显示 */
	@Test
	public void pageImagesOpenInThePager() throws Exception {
		Activity plate = plate();
		bridge(webView(plate)).getSelectImgUrl(b64("{\"num\":1,\"http\":\"http://reader-images.bucket.example/\","
				+ "\"path\":[\"cover/1001.png\",\"cover/1002.png\"]}"));
		final ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class,
				shadowOf(plate).getNextStartedActivity()).setup().get();
		await(() -> shown(pager).size() == 3);
		assertEquals(1, shown(pager).get(0));
		assertEquals(90, ((Bitmap) shown(pager).get(2)).getWidth());
	}

	/** 版块页分享：网页给出链接和内容，分享面板弹出，选微信分享后提示成功 */
	@Test
	public void shareFromThePlatePage() throws Exception {
		Activity plate = plate();
		bridge(webView(plate)).getShareInfo(b64("{\"url\":\"" + SC + "sc/topic/55\",\"content\":\"好书分享\"}"));
		PopupWindow board = shadowOf(app).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.getContentView().findViewById(R.id.share_weixin).performClick();
		assertTrue(!board.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		await(() -> kept("post/shareinfo").size() == 1);
		JSONObject report = kept("post/shareinfo").get(0);
		assertEquals("2 7 1 " + SC + "sc/topic/55", report.get("type") + " " + report.get("themeid") + " "
				+ report.get("origin") + " " + report.get("content"));
	}

	/** 服务端（替身）记下的话题、投票、评论、分享记录 */
	private static List<JSONObject> kept(String route) {
		synchronized (backend()) {
			List<JSONObject> list = JobTest.<Map<String, List<JSONObject>>>backend("records").get(route);
			return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
		}
	}

	/** 版块 7 的版块页（社区页签经 getPageUrl 打开时给的网址） */
	private Activity plate() {
		Intent intent = new Intent(app, CommunityWebActivity.class);
		intent.putExtra("url", SC + "sc/topics");
		intent.putExtra("title", "");
		intent.putExtra("plate_id", "7");
		return Robolectric.buildActivity(CommunityWebActivity.class, intent).setup().get();
	}

	/** 看图页当前页码和各页显示的图 */
	private static List<Object> shown(Activity pager) {
		List<Object> out = new ArrayList<Object>();
		out.add(((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
		for (SubsamplingScaleImageView v : find(pager.getWindow().getDecorView(), SubsamplingScaleImageView.class)) {
			if (v.getDrawable() != null) {
				out.add(((BitmapDrawable) v.getDrawable()).getBitmap());
			}
		}
		return out;
	}
}
