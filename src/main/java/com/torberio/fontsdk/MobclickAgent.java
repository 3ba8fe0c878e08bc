/*
 * Records SDK usage events as JSON lines appended to fontlog.txt in the app's files directory, and
 * can hand that file to SDKLogThread for upload. Each public stat/sta method builds a msg object
 * and passes it to even(), which adds channel_mark, name and type. even() then picks a category
 * from sta, and the category's helper passes its iid tag to createLog. createLog wraps the
 * serialized msg with device id, timestamp and hash fields, and writelog appends the result as one
 * line. Download success and failure events also start an upload at once.
 */
package com.torberio.fontsdk;

import android.content.Context;

import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.net.SDKLogThread;
import com.torberio.fontsdk.util.CommonUtils;
import com.torberio.fontsdk.util.IOUtils;
import com.torberio.fontsdk.util.MD5Util;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MobclickAgent {
	private final static boolean IS_SENDING_LOG_NOW = false;
	private final static int ALL_STA = 0;
	private final static int LIST_STA = 1;
	private final static int CLOUD_STA = 2;

	/**
	 * Set only by init and null until then; createLog builds the same path on its own and does not
	 * read this field.
	 */
	private static String LOG_FONT_PATH;

	protected static void init(Context context) {
		LOG_FONT_PATH = context.getFilesDir() + "/fontlog.txt";
	}
	
	public static String getLOG_FONT_PATH() {		
		return LOG_FONT_PATH;
	}

	/**
	 * sta picks the iid tag written by createLog: ALL_STA gives "all", LIST_STA gives "list",
	 * CLOUD_STA gives "cloud", and any other value writes nothing. If a put throws JSONException,
	 * the catch prints it and no line is written.
	 */
	private static void even(Context context, String eventName, int sta, JSONObject msg) {
		try {
			msg.put("channel_mark", FontCenter.APP_APPKEY);
			msg.put("name", eventName);
			msg.put("type", 1);
			switch (sta) {
			case ALL_STA:
				eventAll(context, msg);
				break;
			case LIST_STA:
				eventList(context, msg);
				break;
			case CLOUD_STA:
				eventCloud(context, msg);
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void onEvent(Context context, String eventName, int sta) {
		JSONObject msg = new JSONObject();
		even(context, eventName, sta, msg);
	}

	/**
	 * A null msgString leaves "msg" out of the object, because JSONObject.put removes the key when
	 * given null.
	 */
	private static void onEvent(Context context, String eventName, String msgString, int sta) {
		JSONObject msg = new JSONObject();
		try {
			msg.put("msg", msgString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		even(context, eventName, sta, msg);
	}

	/**
	 * Nests the font's key, country and category under "msg", e.g.
	 * {"msg":{"fontIdNo":...,"country":...,"categoryId":...}}. If one put fails, the event is
	 * still written with whatever fields were added before it.
	 */
	private static void onEvent(Context context, String eventName, Font font, int sta) {
		JSONObject msg = new JSONObject();
		JSONObject font_msg = new JSONObject();
		try {
			font_msg.put("fontIdNo", font.getFontKey());
			font_msg.put("country", font.getCountry());
			font_msg.put("categoryId", font.getCategoryId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			msg.put("msg", font_msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		even(context, eventName, sta, msg);
	}

	private static void eventAll(Context context, JSONObject msg) {
		createLog(context, "all", msg.toString());
	}

	private static void eventList(Context context, JSONObject msg) {
		createLog(context, "list", msg.toString());
	}

	private static void eventCloud(Context context, JSONObject msg) {
		createLog(context, "cloud", msg.toString());
	}

	/**
	 * extra holds msg as JSON text, not as a nested object, so readers must parse it a second
	 * time. oid depends only on lid, so every event of one category carries the same hash. A
	 * JSONException skips the remaining puts, but the partly filled object is still written.
	 */
	private static void createLog(Context context, String lid, String extra) {
		String path = context.getFilesDir() + "/fontlog.txt";
		JSONObject data = new JSONObject();
		try {
			String duid = CommonUtils.getDuis(context);

			data.put("duid", duid);
			data.put("ts", System.currentTimeMillis());
			data.put("extra", extra);
			data.put("l", "fontsdk");
			data.put("iid", lid);

			// md5(xid^l^iid)
			String oid = MD5Util.getMD5Pass("YOUR_APP_KEY" + "fontsdk" + lid);
			data.put("oid", oid);
			data.put("tp", "event");
			data.put("otp", "click");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writelog(context, path, data.toString());
	}

	/**
	 * Opens in append mode and ends each record with CRLF, so the file holds one JSON object per
	 * line. Any exception is printed and swallowed, so callers never learn that a write failed.
	 * The finally block closes the writer when an exception skips the close above.
	 */
	private static void writelog(Context contex, String path, String msg) {
		FileWriter write = null;
		try {
			File logfile = new File(path);
			if (!logfile.exists()) {
				logfile.createNewFile();
			}
			write = new FileWriter(logfile, true);
			write.write(msg + "\r\n");
			write.flush();
			write.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeStream(write);
		}
	}

	/**
	 * Starts a new SDKLogThread on every call; calls are not deduplicated.
	 */
	public static void sendLog(Context context) {
		new SDKLogThread(context).start();
	}
	
	public static void statCloudMsg(Context context, String msgString) {
		onEvent(context, "cloud_msg", msgString, CLOUD_STA);
	}

	public static void statCloudFont(Context context, Font font) {
		// Logs only the font key as a plain msg string, unlike the staDownload methods, which nest
		// country and category too.
		onEvent(context, "cloud_font", font.getFontKey(), CLOUD_STA);
	}

	public static void statCloudStatus(Context context, int status) {
		// The int becomes a string through concatenation, e.g. 3 is logged as "3".
		onEvent(context, "cloud_status", status + "", CLOUD_STA);
	}

	public static void statCloudNetStatus(Context context, int netStatus) {
		onEvent(context, "cloud_net_status", netStatus + "", CLOUD_STA);
	}

	public static void statClearCache(Context context) {
		onEvent(context, "clear_cache", CLOUD_STA);
	}

	public static void statUseCache(Context context) {
		onEvent(context, "use_cache", CLOUD_STA);
	}

	/**
	 * The only event filed under the "all" category.
	 */
	public static void staInit(Context context) {
		onEvent(context, "sdk_init", ALL_STA);
	}

	public static void staGetCateList(Context context, String sta) {
		onEvent(context, "sdk_get_category_list", sta, LIST_STA);
	}

	public static void staGetFontList(Context context, String sta) {
		onEvent(context, "sdk_get_font_list", sta, LIST_STA);
	}

	public static void staDownloadWait(Context context, Font font) {
		onEvent(context, "sdk_download_font_wait", font, LIST_STA);
	}

	public static void staDownloadSuccess(Context context, Font font) {
		onEvent(context, "sdk_download_font_success", font, LIST_STA);
		// A finished download, whether it succeeds or fails, starts an upload of the log right
		// after its event is written.
		sendLog(context);
	}

	public static void staDownloadPrepare(Context context, Font font) {
		onEvent(context, "sdk_download_font_prepare", font, LIST_STA);
	}

	public static void staDownloadPaused(Context context, Font font) {
		onEvent(context, "sdk_download_font_paused", font, LIST_STA);
	}

	public static void staDownloadFailed(Context context, Font font) {
		onEvent(context, "sdk_download_font_failed", font, LIST_STA);
		sendLog(context);
	}

	public static void staDownloadCancel(Context context, Font font) {
		onEvent(context, "sdk_download_font_cancel", font, LIST_STA);
	}

}
