/*
 * Runs the font SDK under Robolectric against the FontCdn server and checks the SDK's listings,
 * downloads, thumbnails, logs and store link. setUp must call initFontCenter before getInstance,
 * then set the font folder and call init, so every test starts with a fresh singleton whose cache
 * sits in its own folder and whose fonts land in the app's files folder. SDK calls answer on other
 * threads through callbacks. Result and Events record what arrives, and JobTest.await polls until
 * a flag or logged word shows up. cdn() reaches the server's fields by reflection, to read what it
 * kept or to change how it answers.
 */
package com.torberio.fontsdk;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import com.dortetix.read.JobTest;
import com.torberio.font.download.SingleDownloadInfo;
import com.torberio.font.download.SingleDownloadSQLHelper;
import com.torberio.fontsdk.bean.Category;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.bean.FontStatus;
import com.torberio.fontsdk.bean.Parameter;
import com.torberio.fontsdk.callback.FileDownloadCallBack;
import com.torberio.fontsdk.callback.FontDownloadCallBack;
import com.torberio.fontsdk.callback.IHttpCallBack;
import com.torberio.fontsdk.callback.OnResult;
import com.torberio.fontsdk.callback.ThumbnailCallBack;
import com.torberio.fontsdk.net.SDKLogThread;
import com.torberio.fontsdk.util.CommonUtils;
import com.torberio.fontsdk.util.MD5Util;
import com.torberio.fontsdk.util.MarketUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.FontCdn;

/**
 * The font SDK's jobs against the font CDN stand-in, started the way the app starts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FontCenterTest {

	/**
	 * Downloaded and thumbnail fonts are compared byte for byte with files in this folder, so the
	 * tests that read it need these system fonts installed.
	 */
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

	@Rule
	public final StandIns stub = new StandIns();
	private Application app;
	private File cache;
	private FontCenter center;
	private FontHelper helper;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric reports external storage as mounted to all SDK code that runs after this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// listErrorsReachOnErrAndAreNotCached counts the entries of this folder to see what the
		// SDK cached.
		cache = new File(app.getCacheDir(), "fontsdk");
		// as AppData and MainActivity do, with this test's own cache folder
		FontCenter.initFontCenter(app, "YOUR_FONTCENTER_APP_KEY", new Parameter().addCacheFolder(cache.getPath()));
		// Fonts are unpacked into the files folder, which is where the download test looks for the
		// -zh and -en files; this must be set before init and before any download.
		FontCenter.getInstance().setFolder_font(app.getFilesDir().getAbsolutePath());
		FontCenter.getInstance().init();
		center = FontCenter.getInstance();
		helper = new FontHelper(center);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsCategoriesAndTheFontsOfOne() {
		// Asks for the categories for country "cn" and blocks until onSuccess or onErr arrives.
		List<Category> cats = (List<Category>) list(helper, "cate", "cn").obj;
		assertEquals(2, cats.size());
		assertEquals("宋体", cats.get(0).getName());

		List<Font> fonts = fontsOf(cats.get(0).getCategoryId());
		assertEquals(2, fonts.size());
		Font f = fonts.get(0);
		assertEquals("f101", f.getFontKey());
		assertEquals("清风宋", f.getFontName());
		assertEquals("1", f.getCategoryId());
		assertEquals("http://cdn.fonts.example/fontzip/f101.zip", f.getDownloadUr());
		assertTrue(f.isCanDownload());
		assertEquals(FontStatus.NONE, f.getFontState());

		// "all" goes through getAllFontListByLanguage, so this counts every font for the language
		// rather than those of one category.
		List<Font> all = (List<Font>) list(helper, "all", "cn").obj;
		assertEquals(3, all.size());
	}

	@Test
	public void downloadsWithProgressPausesResumesListsAndDeletes() throws Exception {
		final Font font = fontsOf("1").get(0);
		// Set before downloading; the local listing later gives it back, which shows it is stored
		// with the download.
		font.setPreviewText("清风徐来");
		final Events ev = new Events();
		center.downloadFont(ev, font, null);
		// Waits until bytes have arrived, so the pauses below happen in the middle of the download
		// and not before it starts.
		await(() -> font.getFontState() == FontStatus.PROCESS && font.getDownloadProgress() > 0);
		// paused and resumed at once, twice, while the part's thread waits in its read
		for (int i = 0; i < 2; i++) {
			// Each stop is followed at once by a new start with the same callback, then 100 ms, to
			// test a restart that comes while the earlier thread may still be reading.
			center.stopDownloadFont(font);
			center.downloadFont(ev, font, null);
			Thread.sleep(100);
		}
		center.stopDownloadFont(font);
		// Only the last stop is awaited; the test then expects the paused state and progress below
		// 100.
		await(ev.has("paused"));
		int pausedAt = font.getDownloadProgress();
		assertEquals(FontStatus.PAUSE, font.getFontState());
		assertTrue(pausedAt < 100);
		// Nothing is unpacked while paused: the font file appears only after a finished download.
		File zh = new File(app.getFilesDir(), "清风宋-zh.ttf");
		assertFalse(zh.exists());
		// Lets at least 300 ms pass after the pause before resuming.
		long later = System.currentTimeMillis() + 300;
		await(() -> System.currentTimeMillis() >= later);

		center.downloadFont(ev, font, null);
		await(ev.has("success"));
		assertEquals(FontStatus.SUCCESS, font.getFontState());
		// the analytics log of init and the download goes to the log server, which keeps it for this device
		File log = new File(app.getFilesDir(), "fontlog.txt");
		// Waits until fontlog.txt no longer exists, which is how the test sees that the log was
		// sent; logTheServerRefusesIsKept checks the opposite case.
		await(() -> !log.exists());
		Map<String, List<String>> logs = ReflectionHelpers.getField(cdn(), "logs");
		// The server keeps logs per device, keyed by CommonUtils.getDuis.
		String kept = String.valueOf(logs.get(CommonUtils.getDuis(app)));
		assertTrue(kept, kept.contains("sdk_init") && kept.contains("sdk_download_font_success"));
		// indexOf finds the first of each word, so at least one progress callback came before the
		// pause.
		assertTrue(ev.log.toString(), ev.log.indexOf("upgrade") < ev.log.indexOf("paused"));
		assertEquals(zh.getPath(), ev.path);
		// The zip held a serif font for Chinese and a sans font for English, each unpacked under
		// the font name plus -zh or -en.
		assertArrayEquals(Files.readAllBytes(Paths.get(DEJAVU, "DejaVuSerif.ttf")), Files.readAllBytes(zh.toPath()));
		File en = new File(app.getFilesDir(), "清风宋-en.ttf");
		assertArrayEquals(Files.readAllBytes(Paths.get(DEJAVU, "DejaVuSans.ttf")), Files.readAllBytes(en.toPath()));

		List<Font> local = helper.getSDKLocalFonts();
		assertEquals(1, local.size());
		assertEquals("f101", local.get(0).getFontKey());
		assertEquals(FontStatus.LOCAL, local.get(0).getFontState());
		assertEquals(zh.getPath(), local.get(0).getZhLocalPath());
		assertEquals("清风徐来", local.get(0).getPreviewText());
		// a later listing knows it is downloaded
		assertEquals(FontStatus.LOCAL, fontsOf("1").get(0).getFontState());

		// Deleting must remove both unpacked files and leave no local font.
		assertTrue(helper.deleteFont(font));
		assertFalse(zh.exists());
		assertFalse(en.exists());
		assertEquals(0, helper.getLocalFonts(null).size());
	}

	@Test
	public void resumesWhatAnEarlierRunLeft() throws Exception {
		// the whole zip was in, but the app ended before renaming it
		resumes(fontsOf("1").get(1), 0, 5);
		// all but 8193 bytes were in: the last byte comes in a read of its own
		resumes(fontsOf("2").get(0), 8193, 3);
	}

	/**
	 * Leaves the state an interrupted run would leave: a .tmp file of full length whose last
	 * `missing` bytes are zeros, because Arrays.copyOf pads with zeros, and a saved record for the
	 * URL with zip.length - missing bytes in and the given status. For missing = 8193 and a zip of
	 * L bytes, the file holds L - 8193 real bytes then 8193 zeros. The finished file must equal
	 * the zip, so the SDK has to fetch exactly the missing tail.
	 */
	private void resumes(Font font, int missing, int status) throws Exception {
		byte[] zip = ReflectionHelpers.<Map<String, byte[]>>getField(cdn(), "zips").get(font.getFontKey());
		// The same path the SDK builds from the MD5 of the download URL; it writes to path +
		// ".tmp" and the finished file is path without it.
		String path = Constant.SDK_FONT_FOLDER + MD5Util.getMD5Pass(font.getDownloadUr()) + ".zip";
		Files.write(Paths.get(path + ".tmp"), Arrays.copyOf(Arrays.copyOf(zip, zip.length - missing), zip.length));
		SingleDownloadSQLHelper.getInstance().saveInfos(Arrays.asList(new SingleDownloadInfo(0, 0, zip.length - 1, zip.length - missing, font.getDownloadUr(), status, null)));
		Events ev = new Events();
		center.downloadFont(ev, font, null);
		// Stops waiting on failure too, so a failure fails at once and not at a timeout; the log
		// is the assertion message.
		await(() -> ev.log.indexOf("success") >= 0 || ev.log.indexOf("failed") >= 0);
		assertTrue(ev.log.toString(), ev.log.indexOf("success") >= 0);
		assertArrayEquals(zip, Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void aStreamEndingEarlyIsAFailure() {
		// The test expects the server, with cutAt = 100, to end its streams before the full
		// length.
		ReflectionHelpers.setField(cdn(), "cutAt", 100);
		Events ev = new Events();
		center.downloadFont(ev, fontsOf("1").get(0), null);
		helper.downloadFontmanager(ev);
		// The font download must report error number 4 and the file download must report
		// onFailure.
		await(() -> ev.log.indexOf("failed4") >= 0 && ev.log.indexOf("file-failure") >= 0);
	}

	@Test
	public void fontManagerAnswersWithoutAFontAreFailures() {
		final StringBuilder got = new StringBuilder();
		OnResult result = new OnResult() {
			public void onSuccess(Font font) {
				got.append("font ");
			}

			public void onFailure(String msg) {
				got.append("failure ");
			}
		};
		// With no intent, no data, and data whose JSON value is not JSON, each answer must call
		// onFailure once and onSuccess never.
		helper.onActivityResult(1, Activity.RESULT_OK, null, result);
		helper.onActivityResult(1, Activity.RESULT_OK, new Intent(), result);
		helper.onActivityResult(1, Activity.RESULT_OK, new Intent(null, Uri.parse("font://result?JSON=notjson")), result);
		assertEquals("failure failure failure ", got.toString());
	}

	@Test
	public void theStorePageGetsOneReferrer() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// An empty third argument; the started activity's URI must carry exactly one referrer
		// naming this app's package and the fontPack medium.
		MarketUtils.jumpMarket(activity, "com.torberio.font", "");
		Uri page = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("utm_source=" + app.getPackageName() + "&utm_medium=fontPack", page.getQueryParameter("referrer"));
	}

	@Test
	public void logTheServerRefusesIsKept() throws Exception {
		File log = new File(MobclickAgent.getLOG_FONT_PATH());
		// One JSON line and one that is not JSON, each ended by CRLF.
		Files.write(log.toPath(), "{\"tp\":\"event\"}\r\nnot json\r\n".getBytes(StandardCharsets.UTF_8));
		// run() is called on this thread, so the file check below follows the whole run.
		new SDKLogThread(app).run();
		assertTrue(log.exists());
	}

	@Test
	public void thumbnailIsATypefaceKeptInTheCache() throws Exception {
		// a cache folder whose name holds ".dat"
		FontCenter.initFontCenter(app, "YOUR_FONTCENTER_APP_KEY", new Parameter().addCacheFolder(new File(app.getCacheDir(), "fonts.data").getPath()));
		Font font = fontsOf("1").get(1);
		final Object[] got = new Object[1];
		center.getThumbnail(new ThumbnailCallBack() {
			public void onSuccessed(String id, Typeface typeface) {
				got[0] = typeface;
			}

			public void onFailed(String id, String msg) {
				got[0] = msg;
			}
		}, font);
		await(() -> got[0] != null);
		assertTrue(String.valueOf(got[0]), got[0] instanceof Typeface);
		// The thumbnail font is written to getThumbnailLocalPath and must equal the sans font byte
		// for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(DEJAVU, "DejaVuSans.ttf")), Files.readAllBytes(Paths.get(font.getThumbnailLocalPath())));
	}

	@Test
	public void listErrorsReachOnErrAndAreNotCached() {
		assertNotNull(list(helper, "cate", "cn").obj);
		// One successful listing leaves exactly one entry in the cache folder.
		assertEquals(1, cache.list().length);

		Result unknownCategory = new Result();
		helper.getCateFontListFromServer(unknownCategory, "99");
		assertNotNull(unknownCategory.await().err);

		Result unknownCountry = list(helper, "cate", "xx");
		assertTrue(unknownCountry.err, unknownCountry.err.contains("no fonts"));
		// Still one entry, so neither error answer was cached.
		assertEquals(1, cache.list().length);

		// with the CDN away, the good answer still comes from the cache
		stub.stop();
		// With the server stopped, only the cached answer can make this succeed.
		assertNull(list(helper, "cate", "cn").err);
	}

	private static Object cdn() {
		return ReflectionHelpers.getStaticField(FontCdn.class, "current");
	}

	/**
	 * Fails with the server's error message if the listing brought no fonts.
	 */
	private List<Font> fontsOf(String category) {
		Result r = new Result();
		helper.getCateFontListFromServer(r, category);
		@SuppressWarnings("unchecked")
		List<Font> fonts = (List<Font>) r.await().obj;
		assertNotNull(r.err, fonts);
		return fonts;
	}

	private static Result list(FontHelper helper, String what, String country) {
		Result r = new Result();
		if (what.equals("all")) {
			helper.getAllFontListByLanguage(r, country);
		} else {
			helper.getCateListFromServer(r, country);
		}
		return r.await();
	}

	/**
	 * done is set after obj or err, so once await returns, whichever came is readable.
	 */
	static class Result implements IHttpCallBack {
		Object obj;
		String err;
		boolean done;

		public void onSuccess(Object obj) {
			this.obj = obj;
			done = true;
		}

		public void onErr(String msg) {
			err = msg;
			done = true;
		}

		Result await() {
			JobTest.await(() -> done);
			return this;
		}
	}

	/**
	 * Each callback appends one word and a space; has() and the indexOf checks look for these
	 * words, and onFailed appends its number, as in "failed4", which a search for "failed" also
	 * matches.
	 */
	static class Events implements FontDownloadCallBack, FileDownloadCallBack {
		final StringBuilder log = new StringBuilder();
		String path;

		BooleanSupplier has(final String event) {
			return new BooleanSupplier() {
				public boolean getAsBoolean() {
					return log.indexOf(event) >= 0;
				}
			};
		}

		public void onStart(String id) {
			log.append("start ");
		}

		public void waited(String id) {
			log.append("waited ");
		}

		public void onUpgrade(String id, long progress, long total) {
			log.append("upgrade ");
		}

		public void paused(String id) {
			log.append("paused ");
		}

		public void canceled(String id) {
			log.append("canceled ");
		}

		public void onFailed(String id, int errorNo, String msg) {
			log.append("failed" + errorNo + " ");
		}

		public void onSuccessed(String id, String localPath) {
			path = localPath;
			log.append("success ");
		}

		/**
		 * The file-download progress callbacks record nothing; only its outcome is logged.
		 */
		public void onStart() {
		}

		public void onLoading(long count, long current) {
		}

		public void onSuccess(String path) {
			log.append("file-success ");
		}

		public void onFailure(Throwable t) {
			log.append("file-failure ");
		}

		public void handleFile(String path) {
		}
	}
}
