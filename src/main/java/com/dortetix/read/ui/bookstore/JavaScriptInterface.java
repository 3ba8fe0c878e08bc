/*
 * Bridges a WebView's pages to native screens, signed requests and callbacks. Each bridge method
 * takes a Base64 string, decodes it to JSON text, reads the keys it needs, and then either starts
 * an Activity with a URL built by UpdataNetUtil, posts a signed request, or calls a named
 * JavaScript function back in the same WebView with signing values. Callbacks into the page are
 * posted through a Handler so that WebView.loadUrl runs on that Handler's thread rather than the
 * bridge thread. The host must wire state in through the setters before the page calls in: setView
 * for the WebView, setEditText for the comment bar, setBookItem, setArticleid, setPayType and the
 * callback setters. Several fields (path, type, pathInfoContent, payType, mBookItem) are shared
 * between bridge calls and the click listeners or response handlers that run later.
 */
package com.dortetix.read.ui.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.community.CommunityDetailWebActivity;
import com.dortetix.read.community.CommunityWebActivity;
import com.dortetix.read.community.PublshDynamicActivity;
import com.dortetix.read.community.TopicAddWebActivity;
import com.dortetix.read.community.ViewPagerActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.read.pay.DownloadWebActivity;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.reading.OnlineReadingActivity;
import com.dortetix.read.ui.usercenter.ModifyPassWordActivity;
import com.dortetix.read.ui.usercenter.UserInfoActivity;
import com.dortetix.read.ui.usercenter.UserLoginActivity;
import com.dortetix.read.ui.usercenter.WebInfoActivity;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many methods cast context to Activity, and getOrderRespond and downloadMoreChapter cast it to
 * BaseActivity, so the object must be built with such a context for those paths to work.
 */
public class JavaScriptInterface {
	private Handler handler = new Handler();
	/**
	 * Set by setCallBack and used by two unrelated paths: getPayInfo passes it to
	 * UpdataNetUtil.getOrderTradeNo when payType is 2, and getModifyLogo calls requestCode on it
	 * with the user guid.
	 */
	private UpdataNetUtil.PayCallbackInterface payCallbackInterface;
	/**
	 * Set by setWxCallBack; getPayInfo calls requestCode on it with the money string only when
	 * payType is 3.
	 */
	private  UpdataNetUtil.PayCallbackInterface wxPayCallback;
	/**
	 * Set by setShareCallBack; getShareInfo and getBookShareInfo hand it the decoded share JSON
	 * text unchanged.
	 */
	private  UpdataNetUtil.ShareCallback shareCallback;

	/**
	 * Used for every startActivity, Toast and system service lookup; must be an Activity for the
	 * finish and overridePendingTransition calls.
	 */
	public  Context context;
	private WebView webView;
	public final static String NAME = "JsAndroid";
	/**
	 * Appended to the path in getPublishUrl (case 1) and getVoteInfo, and forwarded as the
	 * plate_id extra when publishing; it comes only from setPlate_id, not from the JSON payloads.
	 */
	public String plate_id;  //板块类型
	private EditText mEditText;
	private LinearLayout mLayout;
	/**
	 * Read by getDsjiazaiInfo and getYpjiazaiInfo as the articleid parameter; if setArticleid was
	 * never called, JSONObject.put with a null value drops the key, so the request goes out
	 * without articleid.
	 */
	private String mArticleid;//存放articleid,用于加载更多
	//存放comedetial,用于详情页面从进行批量购买页面
	public final static String COMEDETIAL = "comdetial_down";
	/**
	 * Supplied by setBookItem and used later by getChapterNums, getPayWay, getContentChapter,
	 * goReadingDown and the success path of downloadMoreChapter; those paths dereference it or
	 * forward it as an extra.
	 */
	public BookItem mBookItem; //存放BookItem，传入阅读界面

	/**
	 * Written only by getBrowserLevel from the page's "blevel" value and read back by the host
	 * through getWebBlevel.
	 */
	private int webBlevel= 0;//页面层级

	/**
	 * Forwarded unchanged as the "come" extra when getChapterNums opens the download page.
	 */
	private String comeBookDetial;//存放从那个页面进入批量购买的
	/**
	 * Only set by the two-argument constructor; getContentChapter checks it in its entry condition
	 * but the chapter index still comes from the payload and the book from mBookItem.
	 */
	public String bookItemString;
	/**
	 * Holds the request path of the comment bar; written by getPathInfo and getBookComment and
	 * read by the send listener at click time, so the most recent of those calls decides where a
	 * comment is posted.
	 */
	private String path = "";
	/**
	 * Text to prefill the comment bar when getPathInfo opens it in forward mode (any type other
	 * than 1).
	 */
	private String pathInfoContent = "";
	/**
	 * Mode of the comment bar set by getPathInfo: 1 means comment, any other value means forward;
	 * both modes post the same request shape and differ only in hint and prefilled text.
	 */
	private  int type;
	/**
	 * Chooses the branch in getPayInfo; only 2 and 3 lead anywhere, any other value makes
	 * getPayInfo do nothing after parsing.
	 */
	private int payType;//记录支付方式

	public int getWebBlevel() {
		return webBlevel;
	}

	public void setWebBlevel(int webBlevel) {
		this.webBlevel = webBlevel;
	}

	public String getComeBookDetial() {
		return comeBookDetial;
	}
	public void setComeBookDetial(String comeBookDetial) {
		this.comeBookDetial = comeBookDetial;
	}
	public String getPlate_id() {
		return plate_id;
	}
	public void setPlate_id(String plate_id) {
		this.plate_id = plate_id;
	}
	public void setBookItem(BookItem mBookItem) {
		this.mBookItem = mBookItem;
	}

	/**
	 * bookItemString stays null with this constructor.
	 */
	public JavaScriptInterface(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the extra string in bookItemString for getContentChapter's entry check.
	 */
	public JavaScriptInterface(Context context,String bookItemString) {
		super();
		this.context = context;
		this.bookItemString = bookItemString;
	}
	/**
	 * 打开页面，json参数进入话题页，否则直接打开地址
	 * @param str
	 */
	@JavascriptInterface
	public void getPageUrl(String str){
		// Decodes the argument; if the text contains a brace it is treated as JSON naming url,
		// path and plate_id and opened in the community page, otherwise the whole decoded text is
		// opened as a plain URL in WebInfoActivity.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			String url = string;
			String param = "";
			DebugLog.e("", "getPageUrl="+string);

			//评论话题----话题首页的
			if (string.contains("{")) {
				JSONObject json;
				try {
					json = new JSONObject(string);
					url = json.getString("url");
					param = json.getString("path");
					String plate_id = json.getString("plate_id");

					// The signed parameter map is built from the path alone with an empty body,
					// then getWebUrl combines the base url, path and map into the final address.
					Map<String, String> paramMap = UpdataNetUtil.getWebParamMap(param, "", false);
					String okUrl = UpdataNetUtil.getWebUrl(url, param, paramMap);

					Intent intent = new Intent(context, CommunityWebActivity.class);
					intent.putExtra("url", okUrl);
					intent.putExtra("title", "");
					intent.putExtra("plate_id", plate_id);
					context.startActivity(intent);
				} catch (JSONException e) {

					//话题内容页
					Map<String, String> paramMap1= UpdataNetUtil.getWebParamMap(param, "", false);
					// Here url and param hold whatever was assigned before the failure: if parsing
					// failed outright, url is the whole decoded text and param is empty; if only
					// plate_id was missing, both came from the JSON. That pair is signed and
					// opened in the topic detail page instead.
					String secondUrl = UpdataNetUtil.getWebUrl(url, param, paramMap1);

					Intent intent = new Intent(context, CommunityDetailWebActivity.class);
					intent.putExtra("url", secondUrl);
					intent.putExtra("title", "");
					context.startActivity(intent);

					e.printStackTrace();
				}
			} else {
				// Two arguments select the url-and-title case in startSecondWeb; the decoded text
				// is passed without signing.
				startSecondWeb(string, "");
			}
		}

	}


	/**
	 * 评论选择图片
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getSelectImgUrl(String str) {
		// Expects JSON with num (index of the image to show first), http (base URL) and path
		// (array of image paths).
		if (str.length() != 0) {
			byte[] temp;
			String string;
			temp = Base64.decode(str, Base64.DEFAULT);
			string = new String(temp);
			DebugLog.e("getSelectImgUrl", string);
			try {
				JSONObject object = new JSONObject(string);
				int id = object.getInt("num");
				String url = object.getString("http");
				JSONArray param = object.getJSONArray("path");
				// One signed URL per path, same order as the array; e.g. three paths give a
				// three-element array and num picks which one ViewPagerActivity opens on.
				String[] imageurls = new String[param.length()];
				for (int i = 0; i < param.length(); i++) {
					String okUrl = UpdataNetUtil.getWebUrl(url, param.getString(i),
							UpdataNetUtil.getWebParamMap(param.getString(i), "", false));
					imageurls[i] = okUrl;
				}
				Intent intent = new Intent(context, ViewPagerActivity.class);
				intent.putExtra("ID", id);
				intent.putExtra("imageurls", imageurls);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 处理发起话题与投票事件
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getPublishUrl(String str) {
		// Logs the decoded payload before checking login, so the text is decoded even when the
		// user is sent to the login screen.
		if (!TextUtils.isEmpty(str)) {
			String string;
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			string = new String(temp);
			DebugLog.e("投票话题—", string);

			// Not logged in: open the login screen and ignore the request; nothing is retried
			// after login.
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);

			} else {
				try {
					JSONObject object = new JSONObject(string);
					int type = object.getInt("type");
					// type 0 opens the native publish screen, type 1 opens the vote-creation web
					// page; other values are ignored.
					switch (type) {
						case 0:    //发起话题
							// The plate_id extra comes from the field set by setPlate_id, not from
							// the payload; the current Activity is finished and a slide-left
							// transition applied afterwards.
							Intent intent = new Intent(context, PublshDynamicActivity.class);
							intent.putExtra("plate_id", plate_id);
							context.startActivity(intent);
							((Activity) context).finish();
							((Activity) context).overridePendingTransition(R.anim.move_left_in,
									R.anim.move_left_out);

							break;
						case 1: //添加投票
							// The plate id is appended straight onto the path with no separator,
							// e.g. path "topic/vote/" and plate id "12" give "topic/vote/12", and
							// that combined string is both signed and used in the URL.
							String param = object.getString("path") + getPlate_id();
							// 参数
							Map<String, String> paramMap = UpdataNetUtil.getWebParamMap(param, "", false);
							// 拼接地址
							String okURL = UpdataNetUtil.getWebUrl(object.getString("url"), param, paramMap);

							Intent intent2 = new Intent(context, TopicAddWebActivity.class);
							intent2.putExtra("url", okURL);
							intent2.putExtra("plate_id", plate_id);
							context.startActivity(intent2);
							((Activity) context).finish();
							((Activity) context).overridePendingTransition(R.anim.move_left_in,
									R.anim.move_left_out);
							break;
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 名字点击查看用户主页
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getClickName(String str) {
		if (!TextUtils.isEmpty(str)) {
			String string;
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			string = new String(temp);

			DebugLog.e("名字查看用户主页--—", string);
			try {
				JSONObject object = new JSONObject(string);
				String guidPath = object.getString("path");
				String pageurl = object.getString("url");
				String nickname = object.getString("nickname");
				UpdataNetUtil.getUserPage(nickname, pageurl, guidPath, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 发起投票
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getVoteInfo(String str) {
		// Login is checked before decoding here, so a logged-out call never touches the payload.
		if (!TextUtils.isEmpty(str)) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp = Base64.decode(str, Base64.DEFAULT);
				String string = new String(temp);
				DebugLog.e("发起投票--—", string);

				try {
					JSONObject object = new JSONObject(string);
					// Same path-plus-plate-id scheme as getPublishUrl case 1.
					String path = object.getString("path") + getPlate_id();

					String data = object.getString("data");
					JSONObject object1 = new JSONObject();
					// The page's data string is wrapped as the single "files" value, and that JSON
					// text is what getParamMap signs before postVoteInfo sends it.
					object1.put("files", data);
					//请求参数
					Map<String, String> vparams = UpdataNetUtil.getParamMap(path, object1.toString(), true);
					//发送请求
					UpdataNetUtil.postVoteInfo(path, vparams, context);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * //加载数据类型：上拉加载更多
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getTopicPageInfo(String str) {
		// Converts a page number from the topic list into signing values and hands them back to
		// the page's getTopicPageSign function.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("话题上拉加载更多 --—", string);

			try {
				JSONObject object = new JSONObject(string);
				final String path = object.getString("path");
				// The url value is discarded, but reading it makes the key mandatory: a payload
				// without url throws and nothing is sent back.
				object.getString("url");
				final String page = object.getString("page");

				final JSONObject object1 = new JSONObject();
				object1.put("page", page);

				// The page number is wrapped as {"page": ...} before signing, so the signature
				// covers that JSON text.
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), false);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");

				// The WebView must be driven from its own thread, not the bridge thread this
				// method runs on, so the JavaScript call is posted to the Handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Tab-joined text used only for the log line below.
						String mUrl = path + "\t" + guid + "\t\t" + param + "\t\t" + signature + "\t" + time + "\t\t" + version;
						// Each value goes through jsLiteral so it becomes a quoted JavaScript
						// string literal, keeping quotes or parentheses in server values from
						// breaking the javascript: URL.
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						//"path","guid","paramKey","signature","time","version"
						webView.loadUrl("javascript:getTopicPageSign(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * 评论 //加载数据类型：上拉加载更多
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getCommentPageInfo(String str) {
		// Same flow as getTopicPageInfo, including the mandatory but unused url key; only the
		// JavaScript target differs (getCommentPageSign).
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("评论上拉加载更多 --—", string);

			try {
				JSONObject object = new JSONObject(string);
				final String path = object.getString("path");
				object.getString("url");
				final String page = object.getString("page");

				JSONObject object1 = new JSONObject();
				object1.put("page", page);
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), false);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");

				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = path + "\t" + guid + "\t\t" + param + "\t\t" + signature + "\t" + time + "\t\t" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						//"path","guid","paramKey","signature","time","version"
						webView.loadUrl("javascript:getCommentPageSign(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * 评论展开
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getMoreComment(String str) {
		// Returns signing values for expanding a comment's replies; the comment key from the
		// payload is echoed back as the third argument instead of a signed param.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("评论展开 --—", string);

			try {
				JSONObject object = new JSONObject(string);
				final String path = object.getString("path");
				final String key = object.getString("key");

				// Uses getParamMap with an empty body, unlike the list loaders which use
				// getWebParamMap; no param value is read from the map.
				Map<String, String> paramsMap = UpdataNetUtil.getParamMap(path, "", false);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = path + "\t" + guid + "\t\t" + key + "\t\t" + signature + "\t" + time + "\t\t" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						// The argument order matches the other list callbacks: path, guid, key,
						// signature, time, version.
						webView.loadUrl("javascript:getMoreCommentSign(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(key) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * 详情进行投票
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getTicketStatus(String str) {
		// Vote from the detail page; login is required before the payload is decoded.
		if (!TextUtils.isEmpty(str)) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp = Base64.decode(str, Base64.DEFAULT);
				String string = new String(temp);
				DebugLog.e("详情进行投票", string);

				try {
					JSONObject object = new JSONObject(string);
					// trim removes surrounding whitespace from the path before it is signed, so
					// the signed and returned path match.
					String path = object.getString("path")
							.trim();
					String type = object.getString("type");
					JSONObject object1 = new JSONObject();
					object1.put("type", type);
					String params = object1.toString();
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, params, true);
					final String type1 = type;
					final String path1 = path;
					// The logged-in user's ID is returned in the guid slot instead of the map's
					// guid.
					final String quid = AppData.getClientUser().getID();
					// The signed param corresponds to {"type": ...}; the type itself is only
					// logged, not passed to JavaScript.
					final String paramTo = paramsMap.get("param");
					final String signature = paramsMap.get("signature");
					final String time = paramsMap.get("time");
					final String version = paramsMap.get("version");
					handler.post(new Runnable() {
						@Override
						public void run() {
							String mUrl = type1
									+ "\t" + path1 + "\t\t" + quid + "\t\t" + paramTo + "\t\t" + signature + "\t"
									+ time + "\t\t" + version;
							DebugLog.e("webView", "webView调用js=" + mUrl);
							// getVoteSign receives six quoted arguments: path, user ID, param,
							// signature, time, version.
							webView.loadUrl("javascript:getVoteSign(" + jsLiteral(path1) + "," + jsLiteral(quid) + ","
									+ jsLiteral(paramTo) + "," + jsLiteral(signature) + "," + jsLiteral(time) + "," + jsLiteral(version) + ")");
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * 主页点击进行投票
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getVoteItem(String str) {
		// Same steps and the same getVoteSign callback as getTicketStatus; only the entry point
		// the page calls differs.
		if (!TextUtils.isEmpty(str)) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp = Base64.decode(str, Base64.DEFAULT);
				String string = new String(temp);
				DebugLog.e("详情进行投票", string);

				try {
					JSONObject object = new JSONObject(string);
					String path = object.getString("path")
							.trim();
					String type = object.getString("type");
					JSONObject object1 = new JSONObject();
					object1.put("type", type);
					String params = object1.toString();
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, params, true);
					final String type1 = type;
					final String path1 = path;
					final String quid = AppData.getClientUser().getID();
					final String paramTo = paramsMap.get("param");
					final String signature = paramsMap.get("signature");
					final String time = paramsMap.get("time");
					final String version = paramsMap.get("version");
					handler.post(new Runnable() {
						@Override
						public void run() {
							String mUrl = type1
									+ "\t" + path1 + "\t\t" + quid + "\t\t" + paramTo + "\t\t" + signature + "\t"
									+ time + "\t\t" + version;
							DebugLog.e("webView", "webView调用js=" + mUrl);
							webView.loadUrl("javascript:getVoteSign(" + jsLiteral(path1) + "," + jsLiteral(quid) + ","
									+ jsLiteral(paramTo) + "," + jsLiteral(signature) + "," + jsLiteral(time) + "," + jsLiteral(version) + ")");
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * 进入投票页面
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getTicketUrl(String str) {
		// Opens a vote topic; the payload must carry url, path and topic_id.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("进入投票", string);
			try {
				JSONObject object = new JSONObject(string);
				String url = object.getString("url");
				String param = object.getString("path");

				String okUrl = UpdataNetUtil.getWebUrl(url, param, UpdataNetUtil.getWebParamMap(param, "", false));
				// topic_id is forwarded under the plate_id extra, so the detail page sees it as
				// the plate id.
				String  plate_id = object.getString("topic_id");

				Intent intent = new Intent(context, CommunityDetailWebActivity.class);
				intent.putExtra("url", okUrl);
				intent.putExtra("title", "");
				intent.putExtra("plate_id", plate_id);
				context.startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击喜欢
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getLikeInfo(String str) {
		// Returns signing values for a like; the item id is echoed back as the third JavaScript
		// argument.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("点击喜欢", string);
			try {
				JSONObject object = new JSONObject(string);
				final String id = object.getString("id");
				// Discarded, but the key must exist or the method stops here.
				object.getString("url");
				final String path = object.getString("path");

				// Signs the path with an empty body via getParamMap.
				Map<String, String> paramsMap = UpdataNetUtil.getParamMap(path, "", false);
				//"path","guid","paramKey","signature","time","version"
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				DebugLog.e("参数", "path——" + path + ",，，guid——" + guid + ",，，id——" + id + ",，，signature——" + signature
						+ ",，，time——" + time + ",，，version——" + version);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Logged from inside the posted Runnable because getUrl, like loadUrl, has
						// to run on the WebView's thread.
						DebugLog.e("webView", "weburl=" + webView.getUrl());
						webView.loadUrl("javascript:getLikeSignInfo(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(id) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 评论、转发
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getPathInfo(String str) {
		// Opens the native comment bar for commenting or forwarding; the payload is decoded before
		// the login check.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("评论", string);
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {

				try {
					JSONObject object = new JSONObject(string);
					// Stored in fields rather than locals because the send button's listener reads
					// them later, when the user taps send.
					path = object.getString("path");
					pathInfoContent = object.getString("content");
					type = object.getInt("type");

				} catch (JSONException e) {
					e.printStackTrace();
					// Return on a parse error so the bar is not opened with stale or partly
					// updated fields.
					return;
				}
				// 显示评论框
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Requires setEditText to have been called; the bar is made visible and
						// the text field given focus before the keyboard is toggled below.
						mLayout.setVisibility(View.VISIBLE);
						mEditText = (EditText) mLayout.findViewById(R.id.et_comment);
						mEditText.setFocusable(true);
						mEditText.setFocusableInTouchMode(true);
						mEditText.requestFocus();

						// 点击发送
						TextView textView = (TextView) mLayout.findViewById(R.id.tv_send);
						textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Trimmed input; whitespace-only text counts as empty and only
								// shows a toast.
								String content = mEditText.getText().toString().trim();
								if (TextUtils.isEmpty(content)) {
									Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
								} else {
									// Newlines become spaces before the content is put into the
									// JSON body.
									content = repalceEnter(content);
									//评论
									if (type == 1) {
										// Comment mode: the body is {"content": ...}, signed with
										// getParamMap and posted by commentInfo to the stored
										// path.
										JSONObject object = new JSONObject();
										try {
											object.put("content", content);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										//请求参数
										Map<String, String> paramsMap = UpdataNetUtil.getParamMap(path, object.toString(), true);
										// commentInfo reloads the page on a matching server reply,
										// so the new comment appears in the page.
										commentInfo(path, paramsMap);
									} else { //转发
										JSONObject object = new JSONObject();
										try {
											object.put("content", content);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Map<String, String> paramsMap = UpdataNetUtil.getParamMap(path, object.toString(), true);
										//请求参数
										commentInfo(path, paramsMap);
									}
									// The field is cleared before the keyboard toggle so a
									// reopened bar starts empty.
									mEditText.getText().clear();

									InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
									// toggleSoftInput flips the current state; after the bar
									// opened it with a toggle, this second toggle hides it.
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
						});

						// Each call adds another listener on the same layout; every registered
						// listener reacts to the same size changes.
						mLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							/**
							 *当键盘弹出隐藏的时候会 调用此方法。
							 */
							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								// A bottom edge that moves up by more than 100 px is taken as the
								// keyboard opening, e.g. 1800 to 1000 shows the bar, and a move
								// down of more than 100 px hides it; layouts with a zero edge are
								// skipped.
								if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100) {
									mLayout.setVisibility(View.VISIBLE);
								} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 100) {
									mLayout.setVisibility(View.GONE);
								}
							}
						});

						//评论、转发打开软键盘
						if (type == 1) {
							// Comment mode starts empty with the "评论" hint.
							DebugLog.e("打开键盘", "点击打开再点击隐藏");
							mEditText.getText().clear();
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

							mEditText.setCursorVisible(true);
							mEditText.setHint("评论");
						} else {
							mEditText.getText().clear();
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

							// Forward mode prefills the text from pathInfoContent so the user
							// edits the quoted content.
							mEditText.setText(pathInfoContent);
							mEditText.setCursorVisible(true);
							mEditText.setHint("转发");
						}
					}

				});
			}
		}
	}
	/**
	 * 免费试读
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getBookReading(String str) {
		// The payload's "book" value is itself Base64 of a book JSON, so it is decoded a second
		// time before being turned into a BookItem for the reader.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			try {
				JSONObject object = new JSONObject(string);
				String bookString = object.getString("book");

				byte[] bookTemp = Base64.decode(bookString, Base64.DEFAULT);
				String book = new String(bookTemp);
				DebugLog.e("免费试读", book);

				// getRequestBookDetail prefers the locally stored book when one with the same
				// articleid exists.
				BookItem bookItem = getRequestBookDetail(book);
				readBook(bookItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 详情目录进入阅读
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getReadingChapterUrl(String str) {
		// Opens the reader at a chapter chosen in the detail page's table of contents.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("详情目录进入阅读", string);

			String bookString = "";
			int index = 0;
			try {
				JSONObject object = new JSONObject(string);
				bookString = object.getString("book");
				index = object.getInt("index");
			} catch (JSONException e) {
				e.printStackTrace();
				// Returns before the second decode; a missing index or book key leaves the reader
				// unopened.
				return;
			}
			byte[] bookTemp = Base64.decode(bookString, Base64.DEFAULT);
			String book = new String(bookTemp);

			DebugLog.e("详情目录进入阅读", book);

			BookItem bookItem = getRequestBookDetail(book);
			DebugLog.e("设置上次阅读章节",index+"");
			// The index overrides the stored reading position, e.g. index 5 makes the reader open
			// with lastChapterPos 5.
			bookItem.lastChapterPos = index;
			readBook(bookItem);
		}
	}
	/**
	 * 进入该书详情页
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getBookDetailUrl(String str) {
		// Signs the path with an empty body and opens the signed URL in BookDetialWeb.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("进入详情页", string);
			try {
				JSONObject object = new JSONObject(string);
				String url = object.getString("url");
				String param = object.getString("path");
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(param,"",false);
				String okUrl = UpdataNetUtil.getWebUrl(url, param, paramsMap);

				Intent intent = new Intent(context, BookDetialWeb.class);
				intent.putExtra("url", okUrl);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 详情评论
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getBookComment(String str) {
		// Comment on a book detail page; unlike getPathInfo there is no forward mode and no
		// prefilled text.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("详情页面点击评论", string);

			//判断是否登录
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				try {
					JSONObject object = new JSONObject(string);
					// On a parse error the previous path stays in the field and the bar still
					// opens, so a send would post to the earlier path.
					path = object.getString("path");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// When no layout was supplied with setEditText, the whole step is skipped
						// and nothing is shown.
						if (mLayout !=null) {
							mLayout.setVisibility(View.VISIBLE);
							mEditText = (EditText) mLayout.findViewById(R.id.et_comment);
							mEditText.setFocusable(true);
							mEditText.setFocusableInTouchMode(true);
							mEditText.requestFocus();

							// 点击发送
							TextView textView = (TextView) mLayout.findViewById(R.id.tv_send);
							// Same send logic as the comment mode of getPathInfo.
							textView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String content = mEditText.getText().toString().trim();
									if (TextUtils.isEmpty(content)) {
										Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
									} else {
										content = repalceEnter(content);
										//评论
										JSONObject object = new JSONObject();
										try {
											object.put("content", content);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										//请求参数
										Map<String, String> paramsMap = UpdataNetUtil.getParamMap(path, object.toString(), true);
										commentInfo(path, paramsMap);

										mEditText.getText().clear();

										InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								}
							});

							mLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
								/**
								 *当键盘弹出隐藏的时候会 调用此方法。
								 */
								@Override
								public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
									if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100) {
										mLayout.setVisibility(View.VISIBLE);
									} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 100) {
										mLayout.setVisibility(View.GONE);
									}
								}
							});

							//评论打开软键盘

							DebugLog.e("打开键盘", "点击打开再点击隐藏");
							mEditText.getText().clear();
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

							mEditText.setCursorVisible(true);
							mEditText.setHint("评论");
						}

					}

				});

			}

		}
	}

	/**
	 * // 批量购买
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getBuyBookInfo(String str) {
		// Requires login; builds a signed batch-purchase URL for the book and opens it in
		// DownloadWebActivity.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("详情页优惠购买", string);
			//判断是否已经登录
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				try {
					JSONObject object = new JSONObject(string);
					String bookString = object.getString("book");
					byte[] bookTemp = Base64.decode(bookString, Base64.DEFAULT);
					String book = new String(bookTemp);
					DebugLog.e("书籍内容", book);
					// The BookItem supplies onlineID for the request and is also passed to the
					// next screen.
					BookItem bookItem = getRequestBookDetail(book);

					String okPath = AppData.getConfig().getUrl("apiscdownload");  //批量购买path
					JSONObject object1 = new JSONObject();
					// chapterid is sent as an empty string; the inline note says the server
					// expects it empty.
					object1.put("articleid", bookItem.onlineID);
					object1.put("chapterid", ""); //需传空
					//请求参数
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(okPath, object1.toString(), true);

					// Both the path (apiscdownload) and the base URL (apiscindex) come from the
					// app configuration, not the payload.
					String indexUrl = AppData.getConfig().getUrl("apiscindex");
					String okUrl = UpdataNetUtil.getWebUrl(indexUrl, okPath, paramsMap);
					DebugLog.e("", "批量购买地址：" +okUrl);
					Intent intent = new Intent(context,DownloadWebActivity.class);
					intent.putExtra("url", okUrl);
					intent.putExtra("BookItem", bookItem);
					intent.putExtra("title", "批量购买");
					// Marks the download page as opened from the detail page.
					intent.putExtra("come", COMEDETIAL);
					context.startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取批量下载的章节数
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getChapterNums(String str) {
		// Turns the page's chapter range into a signed download URL and replaces the current
		// screen with it.
		if(!TextUtils.isEmpty(str)){
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("获取批量下载的章节数--—", string);

			try {
				JSONObject object = new JSONObject(string);
				String path = object.getString("path");
				String bookId =  object.getString("articleid");//书籍ID，
				String from =  object.getString("from");  //从第几章下载
				// from and chapterFromTo are forwarded as strings exactly as the page sent them.
				String chapterFromTo =  object.getString("chapterFromTo");   //共要下载的章节数

				JSONObject object1 = new JSONObject();
				object1.put("articleid", bookId);
				object1.put("from",from);
				object1.put("chapterFromTo", chapterFromTo);

				String indexUrl = AppData.getConfig().getUrl("apiscindex");
				//请求参数
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), true);
				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path, paramsMap);
				Intent intent = new Intent(context,DownloadWebActivity.class);
				intent.putExtra("url", okUrl);
				// The origin marker and the book come from fields set earlier by the host, not
				// from the payload.
				intent.putExtra("come", comeBookDetial);
				intent.putExtra("BookItem", mBookItem);
		 		((Activity)context).finish();
				// The current Activity is finished before startActivity; the start still goes
				// through because the finishing Activity remains a valid context here.
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 购买章节
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getOrderRespond(String str) {
		// Buys a chapter range: shows a progress dialog, then downloadMoreChapter posts the
		// purchase and hides it when the response or error arrives.
		if(!TextUtils.isEmpty(str)){
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("","获得购买章节："+string);
			((BaseActivity)context).showProgressCancel("", "", "加载中");
			try {
				JSONObject object = new JSONObject(string);
				String downPath = object.getString("path");  //路径
				// Must be decimal digits, because it is parsed to an int to address the book's
				// chapter store.
				String articleid =  object.getString("articleid");
				String from =  object.getString("from");   //从第几章开始下载
				String chapterFromTo =  object.getString("chapterFromTo");   //共要下载的章节数

				// The body holds articleid, from and chapterFromTo; downloadMoreChapter signs it
				// with getParamMap.
				JSONObject object1 = new JSONObject();
				object1.put("articleid", articleid);
				object1.put("from", from);
				object1.put("chapterFromTo", chapterFromTo);
				//下载接口
				downloadMoreChapter(downPath, object1.toString(), Integer.parseInt(articleid));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 充值
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getRechargeInfo(String str) {
		// Opens the recharge page and reloads the current page behind it.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("", "打赏页面的充值：" +string);

			try {
				JSONObject object = new JSONObject(string);
				String path = object.getString("path");

				String indexUrl = AppData.getConfig().getUrl("apiscindex");
				// Only the path is signed, with an empty body.
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);
				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path, paramsMap);
				Intent intent = new Intent(context,DownloadWebActivity.class);
				intent.putExtra("url", okUrl);
				context.startActivity(intent);

				// Reload is posted so it runs on the WebView's thread; the current page is
				// refreshed while the recharge page is in front.
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.reload();
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 去订阅
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getDingyueInfo(String str) {
		// Subscribe: builds the same batch-download URL as getBuyBookInfo but from the page's own
		// JSON object.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("", "去订阅：" +string);

			try {
				JSONObject object = new JSONObject(string);
				String bookString = object.getString("book");
				byte[] bookTemp = Base64.decode(bookString, Base64.DEFAULT);
				String book = new String(bookTemp);
				DebugLog.e("去订阅书籍", book);
				BookItem bookItem = getRequestBookDetail(book);

				// articleid and chapterid are added to the incoming object, so every key the page
				// sent, including the encoded book, also ends up in the signed body.
				object.put("articleid", bookItem.onlineID);
				// chapterid carries the book's lastChapterPos, which for a stored book is its
				// saved position and otherwise the BookItem default.
				object.put("chapterid", bookItem.lastChapterPos);

				String okPath = AppData.getConfig().getUrl("apiscdownload");  //批量购买path

				//请求参数
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(okPath, object.toString(), true);

				String indexUrl = AppData.getConfig().getUrl("apiscindex");
				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, okPath, paramsMap);
				DebugLog.e("", "批量购买地址：" +okUrl);
				Intent intent = new Intent(context,DownloadWebActivity.class);
				intent.putExtra("url", okUrl);
				intent.putExtra("BookItem", bookItem);
				intent.putExtra("title", "");
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 充值接口，按payType选择支付方式
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getPayInfo(String str) {
		// Starts payment for the amount in "money", routed by the payType set earlier through
		// setPayType.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("调用充值", string);
			try {
				JSONObject object = new JSONObject(string);
				String rmbNum = object.getString("money");  //支付钱数
				DebugLog.e("", "支付方式—" +payType);

				// The choice is made from the field, not the payload; values other than 2 and 3
				// leave the call without effect.
				switch (payType) {
					case 2:
						UpdataNetUtil.getOrderTradeNo(payCallbackInterface, rmbNum);
						break;
					case 3:  // 微信
						wxPayCallback.requestCode(rmbNum);
						break;

					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 余额不足，去充值支付接口
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getPayWay(String str) {
		// Opens the recharge page when the balance is short and closes the current screen.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);

			DebugLog.e("余额不足反馈--", string);
			try {
				JSONObject object = new JSONObject(string);

				String path = object.getString("path");
				// This local payType shadows the field; it is only forwarded as an extra and does
				// not change getPayInfo's routing.
				int payType = object.getInt("prepaid"); //预付款

				String indexUrl = AppData.getConfig().getUrl("apiscindex");

				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path, UpdataNetUtil.getWebParamMap(path, "", true));
				Intent intent = new Intent(context,DownloadWebActivity.class);
				intent.putExtra("url", okUrl);
				intent.putExtra("BookItem", mBookItem);
				intent.putExtra("payType", payType);
				// The started page also receives the current mBookItem, which may be null if
				// setBookItem was never called.
				context.startActivity(intent);

				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.move_right_in,
						R.anim.left_activity_scale);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 打赏/月票
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getTicketTypeInfo(String str) {
		// Reward or monthly-ticket page: requires login, then signs a path that ends with the book
		// ID.
		if(!TextUtils.isEmpty(str)) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {

				byte[] temp = Base64.decode(str, Base64.DEFAULT);
				String string = new String(temp);
				DebugLog.e("打赏/月票", string);

				try {
					JSONObject object = new JSONObject(string);
					final String articleid = object.getString("articleid");
					String type = object.getString("type");
					String path = object.getString("path");
					String url = object.getString("url");

					JSONObject object2 = new JSONObject();
					object2.put("articleid", articleid);
					object2.put("type", type);

					// e.g. path "reward" and articleid "123" give "reward/123"; that string is
					// signed and appended to the base URL.
					String okPath = path + "/" + articleid;
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(okPath,object2.toString(),true);
					String okUrl = UpdataNetUtil.getWebUrl(url, okPath, paramsMap);

					Intent intent = new Intent(context, BookDetialWeb.class);
					intent.putExtra("url", okUrl);
					intent.putExtra("title", "");
					intent.putExtra("articleid", articleid);

					context.startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 获取打赏的钱数
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getDashangInfo(String str) {
		// Returns signing values for a reward so the page can submit it itself through
		// getDashangParams.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("打赏作者", string);

			try {
				JSONObject object = new JSONObject(string);
				final String articleid = object.getString("articleid");
				String authorid = object.getString("authorid");
				// userid is required but unused; the signed body carries money, articleid,
				// authorid and reward_content.
				object.getString("userid");
				String money = object.getString("money");
				final String path = object.getString("path");
				String reward_content = object.getString("reward_content");  //打赏标题
				//打赏接口
				JSONObject object1 = new JSONObject();
				object1.put("money", money);
				object1.put("articleid", articleid);
				object1.put("authorid", authorid);
				object1.put("reward_content", reward_content);

				String paramStr = object1.toString();
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, paramStr, true);

				// The param, guid, signature, time and version from the map are what the page
				// needs to make the signed call.
				final String param = paramsMap.get("param");
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");

				DebugLog.e("", "1=" + path + ",2=" + guid + ",3=" + param + ",4=" + signature + ",5=" + time + ",6=" + version);

				// Posted so loadUrl runs on the WebView's thread; all six values are quoted
				// through jsLiteral.
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:getDashangParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取月票
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getYuepiaoInfo(String str) {
		// Same flow as getDashangInfo with a ticket count instead of money, answered through
		// getYuepiaoParams.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			final String string = new String(temp);
			DebugLog.e("月票交互", string);

			try {
				JSONObject object = new JSONObject(string);
				final String articleid = object.getString("articleid");
				// Required but unused, like userid in getDashangInfo.
				object.getString("userid");
				String ticket 		   = object.getString("ticket");
				String authorid 	   = object.getString("authorid");
				final String path 	   = object.getString("path");
				String reward_content  = object.getString("reward_content");

				//月票接口
				JSONObject object1 = new JSONObject();
				object1.put("ticket", ticket);
				object1.put("articleid", articleid);
				object1.put("authorid", authorid);
				object1.put("reward_content", reward_content);

				String paramStr = object1.toString();
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, paramStr, true);

				final String param  = paramsMap.get("param");
				final String guid 	 = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");

				DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + guid + ",4=" + paramStr + ",5=" + time + ",6=" + version);

				handler.post(new Runnable() {
					@Override
					public void run() {
						DebugLog.e("", "getYuepiaoParams");
						webView.loadUrl("javascript:getYuepiaoParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 书城导航
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getScymUrl(String str) {
		// Signs the navigation path and opens it in WebInfoActivity with an empty title.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("书城导航", string);
			try {
				JSONObject object = new JSONObject(string);
				String url = object.getString("url");
				String param = object.getString("path");

				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(param,"",false);
				String okUrl = UpdataNetUtil.getWebUrl(url, param, paramsMap);
				startSecondWeb(okUrl, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 书城某推荐位上拉加载更多
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getSortListPageInfo(String str) {
		// List paging for a bookstore slot: wraps the page number, signs it and returns the values
		// through getSortListPageSign.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);

			DebugLog.e("JsAndroid", "书城某推荐位上拉加载更多—" + string);
			try {
				JSONObject object = new JSONObject(string);
				final String path = object.getString("path");

				final String page = object.getString("page");
				JSONObject object1 = new JSONObject();
				object1.put("page", page);

				// Unlike getTopicPageInfo, no url key is read, so only path and page are required.
				Map<String, String> paramsMap = UpdataNetUtil
						.getWebParamMap(path, object1.toString(), false);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");

				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
								+ "_time_"+ time + "_version_" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						webView.loadUrl("javascript:getSortListPageSign(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 分享   回调h5返回参数是Base64  解密即可
	 * @param str
	 */
	@JavascriptInterface
	public void getShareInfo(String str) {
		// The decoded JSON text is handed to the share callback unparsed; shareCallback must have
		// been set.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str,Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("分享", string);

			shareCallback.requestCode(string);
		}
	}
	/**
	 * 详情页面的分享
	 * @param str
	 */
	@JavascriptInterface
	public void getBookShareInfo(String str) {
		// Same as getShareInfo; the page uses a separate entry point for the detail page.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str,Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("详情页面的分享", string);

			shareCallback.requestCode(string);
		}
	}
	/**
	 * 加入书架
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void addBookshelf(String str) {
		// The book value is decoded a second time and addBookShelf parses all of its fields; any
		// missing field cancels the add.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			try {
				JSONObject object = new JSONObject(string);
				String bookString = object.getString("book");
				byte[] bookTemp = Base64.decode(bookString, Base64.DEFAULT);
				String book = new String(bookTemp);
				addBookShelf(book);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * goToContent
	 * 进入章节目录
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void goToContent(String str) {
		// Opens the chapter list for a book: needs url, path and a Base64 book, and passes the
		// signed URL and the BookItem on.
		String bookString = "";
		String urls = "";
		String path = "";
		String url = "";

		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "看目录—"+string);
			try {
				JSONObject object = new JSONObject(string);
				urls = object.getString("url");
				path = object.getString("path");
				String book = object.getString("book");
				byte[] bookTemp = Base64.decode(book, Base64.DEFAULT);
				bookString = new String(bookTemp);
				// getRequestBookDetail returns the stored copy when the book is already on the
				// shelf, so the list page sees local data.
				BookItem bookItem = getRequestBookDetail(bookString);
				url = UpdataNetUtil.getWebUrl(urls, path, UpdataNetUtil.getWebParamMap(path, "",false));
				Intent intent = new Intent(context,BookChapterListWeb.class);
				intent.putExtra("BookItem", bookItem);
				intent.putExtra("url", url);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
// 阅读目录
	@JavascriptInterface
	public void getContentChapter(String str) {
		// Opens the reader at a chapter picked from a chapter list; the book comes from mBookItem,
		// which setBookItem must have supplied.
		if (!TextUtils.isEmpty(str) ||!TextUtils.isEmpty(bookItemString)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "目录阅读—"+string);
			try {
				JSONObject object = new JSONObject(string);
				int index = object.getInt("index");
				// Sets the start chapter on the shared BookItem itself, so the new position
				// remains on mBookItem afterwards.
				mBookItem.lastChapterPos = index;
				readBook(mBookItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 进入个人空间
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getUserHomeInfo(String str) {
		// Opens a user's space with the page-supplied guid and type and expects a result back.
		if (!TextUtils.isEmpty(str)) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp = Base64.decode(str, Base64.DEFAULT);
				String string = new String(temp);
				DebugLog.e("JsAndroid", "个人空间"+string);
				try {
					JSONObject object = new JSONObject(string);
					String url = object.getString("url");
					String path = object.getString("path");
					String guid = object.getString("guid");
					String type = object.getString("type");

					JSONObject object1 = new JSONObject();
					// The signed body is {"userGuid": ..., "userType": ...} with both values taken
					// as strings from the page.
					object1.put("userGuid", guid);
					object1.put("userType", type);
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), true);

					String okUrl = UpdataNetUtil.getWebUrl(url, path, paramsMap);
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("url", okUrl);
					// The "comeUser" marker plus startActivityForResult with REFRESH_USER_INFO let
					// the caller react when that screen returns.
					intent.putExtra("comeUser", "comeUser");
					((Activity)context).startActivityForResult(intent, UserInfoActivity.REFRESH_USER_INFO);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// 查看别人空间

	@JavascriptInterface
	public void getUserHomePage(String str) {
		// Opens another user's space; the userType is decided here rather than taken from the
		// page.
		if (str.length() != 0) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp;
				String string;
				temp = Base64.decode(str, Base64.DEFAULT);
				string = new String(temp);
				DebugLog.e("查看别人空间", string);
				try {
					JSONObject object = new JSONObject(string);
					String url = object.getString("url");
					String path = object.getString("path");

					String guid = object.getString("guid");

					// e.g. a guid equal to the logged-in user's ID gives userType 1, any other
					// guid gives 2; the value is an int, unlike getUserHomeInfo's string.
					JSONObject object1 = new JSONObject();
					object1.put("userGuid", guid);
					// 我的页面的类型传1，其他人空间传2
					if (guid.equals(AppData.getClientUser().getID())) {
						object1.put("userType", 1); //传1 查看自己空间
					} else {
						object1.put("userType", 2);
					}
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path,object1.toString(),true);
					String okUrl = UpdataNetUtil.getWebUrl(url, path, paramsMap);
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("url", okUrl);
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//关注别人

	@JavascriptInterface
	public void getFollow(String str) {
		// Follow: signs {"from", "to"} and passes the values to the page's follow function, which
		// makes the request.
		if (str.length() != 0) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp;
				String string;
				temp = Base64.decode(str, Base64.DEFAULT);
				string = new String(temp);
				DebugLog.e("关注别人", string);
				try {
					JSONObject object = new JSONObject(string);
					final String path = object.getString("path");
					String from = object.getString("from");
					String to = object.getString("to");

					// The body keys must match those of getUnFollow, which uses the same structure
					// for the opposite action.
					JSONObject object1 = new JSONObject();
					object1.put("from", from);
					object1.put("to", to);
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(),true);
					final String guid = paramsMap.get("guid");
					final String signature = paramsMap.get("signature");
					final String time = paramsMap.get("time");
					final String version = paramsMap.get("version");
					final String param = paramsMap.get("param");

					handler.post(new Runnable() {
						@Override
						public void run() {
							String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
									+ "_time_"+ time + "_version_" + version;
							DebugLog.e("webView", "webView调用js——————" + mUrl);
							//"path","guid","paramKey","signature","time","version"
							webView.loadUrl("javascript:follow(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
									+ jsLiteral(time) + "," + jsLiteral(version) + ")");
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@JavascriptInterface
	public void getUnFollow(String str) {
		// Mirror of getFollow that answers through the page's unfollow function.
		if (str.length() != 0) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp;
				String string;
				temp = Base64.decode(str, Base64.DEFAULT);
				string = new String(temp);
				DebugLog.e("取消关注别人", string);
				try {
					JSONObject object = new JSONObject(string);
					final String path = object.getString("path");
					String from = object.getString("from");
					String to = object.getString("to");

					JSONObject object1 = new JSONObject();
					object1.put("from", from);
					object1.put("to", to);
					Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(),true);
					final String guid = paramsMap.get("guid");
					final String signature = paramsMap.get("signature");
					final String time = paramsMap.get("time");
					final String version = paramsMap.get("version");
					final String param = paramsMap.get("param");
					handler.post(new Runnable() {
						@Override
						public void run() {
							String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
									+ "_time_"+ time + "_version_" + version;
							DebugLog.e("webView", "webView调用js——————" + mUrl);
							webView.loadUrl("javascript:unfollow(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
									+ jsLiteral(time) + "," + jsLiteral(version) + ")");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//修改头像
	@JavascriptInterface
	public void getModifyLogo(String str) {
		// Avatar change: only the guid is read and passed to payCallbackInterface, the same
		// callback getPayInfo uses for payType 2.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "修改头像" +string);
			try {
				JSONObject object = new JSONObject(string);
				String guid = object.getString("guid");
				payCallbackInterface.requestCode(guid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	//我的账户
	@JavascriptInterface
	public void getMyRecord(String str) {
		// Opens the account page from the configured base URL and the page's path, signed with an
		// empty body.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "进入我的账户" +string);
			try {
				JSONObject object = new JSONObject(string);
				String path = object.getString("path");

				String indexUrl = AppData.getConfig().getUrl("apiscindex");

				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path, UpdataNetUtil.getWebParamMap(path, "", true));
				Intent intent = new Intent(context,DownloadWebActivity.class);
				intent.putExtra("url", okUrl);
				context.startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 我的消息接口
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getMyMessage(String str) {
		// Message or settings entry; one path is handled natively, all others open as signed web
		// pages.
		if(!TextUtils.isEmpty(str)) {
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			} else {
				byte[] temp = Base64.decode(str, Base64.DEFAULT);
				String string = new String(temp);
				DebugLog.e("JsAndroid", "我的消息=" + string);
				try {
					JSONObject object = new JSONObject(string);
					String indexUrl = object.getString("url");
					String path = object.getString("path");

					// The exact path "user/resetpasswd" opens the native password screen and
					// finishes the current one; any other path goes to UserInfoActivity.
					if ("user/resetpasswd".equals(path)) {
						Intent intent = new Intent(context, ModifyPassWordActivity.class);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {
							String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path,UpdataNetUtil.getWebParamMap(path, "", true));
							Intent intent = new Intent(context, UserInfoActivity.class);
							intent.putExtra("url", okUrl);
							context.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Paging for the spending record, answered through getConsumePageSign; url is required but
	 * unused.
	 */
	@JavascriptInterface
	public void getConsumePage(String str) {
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "消费记录上拉加载更多——" + string);
			try {
				JSONObject object = new JSONObject(string);

				final String path = object.getString("path");
				object.getString("url");
				final String page = object.getString("page");
				JSONObject object1 = new JSONObject();
				object1.put("page", page);

				// The page number is signed as {"page": ...} with true as the third argument,
				// unlike the false used by getTopicPageInfo.
				Map<String, String> paramsMap = UpdataNetUtil
						.getWebParamMap(path, object1.toString(), true);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");

				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
								+ "_time_"+ time + "_version_" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						webView.loadUrl("javascript:getConsumePageSign(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	//打赏记录上拉加载   pageid

	@JavascriptInterface
	public void getDsjiazaiInfo(String str) {
		// Paging for a book's reward record; the page sends "pageid" and the book ID comes from
		// mArticleid.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "打赏记录上拉加载更多——" + string);
			try {
				JSONObject object = new JSONObject(string);

				final String path = object.getString("path");
				final String page = object.getString("pageid");

				JSONObject object1 = new JSONObject();
				object1.put("pageid", page);
				// If setArticleid was never called, put with null removes the key, so only pageid
				// is signed.
				object1.put("articleid", mArticleid);

				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), false);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");

				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
								+ "_time_" + time + "_version_" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						webView.loadUrl("javascript:getDsjiazaiParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用户打赏记录上拉加载
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getUserdashangInfo(String str) {
		// Signs the path alone with an empty body and answers through the same getDashangParams
		// function as getDashangInfo.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "user-打赏记录上拉加载更多——" + string);

			try {
				JSONObject object = new JSONObject(string);

				final String path = object.getString("path");

				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
								+ "_time_" + time + "_version_" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						webView.loadUrl("javascript:getDashangParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 月票加载
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getUseryuepiaoInfo(String str) {
		// Signs the path alone and answers through getyuepiaoParams, whose lowercase "y" makes it
		// a different JavaScript function from getYuepiaoParams.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "User月票记录上拉加载—" + string);

			try {
				JSONObject object = new JSONObject(string);

				final String path = object.getString("path");
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
								+ "_time_" + time + "_version_" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						webView.loadUrl("javascript:getyuepiaoParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same scheme as getDsjiazaiInfo with pageid and mArticleid, answered through
	 * getYpjiazaiParams.
	 */
	@JavascriptInterface
	public void getYpjiazaiInfo(String str) {
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "详情月票记录上拉加载—" + string);

			try {
				JSONObject object = new JSONObject(string);

				final String path = object.getString("path");
				final String page = object.getString("pageid");
				JSONObject object1 = new JSONObject();
				object1.put("pageid", page);
				object1.put("articleid", mArticleid);
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), false);
				final String guid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				handler.post(new Runnable() {
					@Override
					public void run() {
						String mUrl = "path_" + path + "_guid_" + guid + "_param_" + param + "_signature_" + signature
								+ "_time_" + time + "_version_" + version;
						DebugLog.e("webView", "webView调用js——————" + mUrl);
						// "path","guid","paramKey","signature","time","version"
						webView.loadUrl("javascript:getYpjiazaiParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + "," + jsLiteral(time)
								+ "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens a private message thread as a signed web page in UserInfoActivity.
	 */
	@JavascriptInterface
	public void getMessage(String str) {
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "查看私信=" + string);
			try {
				JSONObject object = new JSONObject(string);
				String indexUrl = object.getString("url");
				String path = object.getString("path");
				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path, UpdataNetUtil.getWebParamMap(path, "", true));
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("url", okUrl);
				context.startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 进入签到
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void     getQiandaoInfo(String str) {
		// Check-in: signs only the path and returns an empty param with the logged-in user's ID.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "签到——" + string);
			try {
				JSONObject object = new JSONObject(string);
				final String path = object.getString("path");

				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);

				// An empty param is passed on purpose; the signed map's own param value is not
				// used here.
				final String param = "";
				// The guid slot carries the current user's ID rather than a value from the map.
				final String guid = AppData.getClientUser().getID();
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:getQiandaoParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void getBuqianInfo(String str) {
		// Make-up check-in: signs {"day": ...} and returns the user's ID, the signed param and
		// signing values through getBuqianParams.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "补签——" + string);
			try {
				JSONObject object = new JSONObject(string);

				final String path = object.getString("path");
				String day = object.getString("day");

				JSONObject object1 = new JSONObject();
				object1.put("day", day);

				String paramStr = object1.toString();
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, paramStr, true);
				final String guid = AppData.getClientUser().getID();
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String prams = paramsMap.get("param");
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:getBuqianParams(" + jsLiteral(path) + "," + jsLiteral(guid) + "," + jsLiteral(prams) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取跳转页面的层级
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getBrowserLevel(String str) {
		// Stores the page's depth in webBlevel; a payload without an integer blevel leaves the old
		// value.
		if (!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "获取跳转页面的层级"+string);
			try {
				JSONObject object = new JSONObject(string);
				int blevel = object.getInt("blevel");
				setWebBlevel(blevel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改昵称
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getModifyNick(String str) {
		// Starts nickname editing: signs only the path and passes the values to the page's
		// redirectUrl function.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "修改昵称"+string);
			try {
				JSONObject object = new JSONObject(string);
				object.getString("url");
				// The payload guid is only logged; the guid passed to JavaScript comes from the
				// signed map.
				String guid = object.getString("guid");
				String path = object.getString("path");
				//参数
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);
				final String mGuid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");

				DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + guid + ",4=" + param + ",5=" + time + ",6=" + version);
				// 修改昵称接口
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:redirectUrl(" + jsLiteral(path) + "," + jsLiteral(mGuid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 设置昵称修改的新内容
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void setNickName(String str) {
		// Submits the nickname; getUserInfo reads the key "nickname" and calls onsubmitNick.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "提交昵称修改"+string);
			getUserInfo(string, "setNickName");
		}
	}
	// 生日

	@JavascriptInterface
	public void setBirthday(String str) {
		// Submits the birthday through getUserInfo with the key "birthday".
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "提交生日修改"+string);
			getUserInfo(string, "setBirthday");
		}
	}
	// 地址

	@JavascriptInterface
	public void setAddress(String str) {
		// Submits the address through getUserInfo with the key "address".
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "提交地址修改"+string);
			getUserInfo(string, "setAddress");
		}
	}
	// 性别

	@JavascriptInterface
	public void setSex(String str) {
		// Submits the sex value through getUserInfo with the key "sex".
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "提交性别修改"+string);
			getUserInfo(string, "setSex");
		}
	}

	// 描述
	@JavascriptInterface
	public void setDescription(String str) {
		// Submits the description through getUserInfo, which maps it to the key "description" and
		// calls onsubmitDesc.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "提交描述修改"+string);
			getUserInfo(string, "setDescription");
		}
	}


	/**
	 * Shared submit step for the five profile setters: the setter name picks the JSON key to copy
	 * and the JavaScript function to call back.
	 */
	public void getUserInfo(String string, String funtion) {
		String key = "";
		String jsFouncStr = "";
		// Only the five names below are mapped; for any other name key and function stay empty.
		if ("setNickName".equals(funtion)) {
			key = "nickname";
			jsFouncStr = "onsubmitNick";
		} else if ("setAddress".equals(funtion)) {
			key = "address";
			jsFouncStr = "onsubmitAddress";
		} else if ("setBirthday".equals(funtion)) {
			key = "birthday";
			jsFouncStr = "onsubmitBirthday";
		} else if ("setSex".equals(funtion)) {
			key = "sex";
			jsFouncStr = "onsubmitSex";
		} else if ("setDescription".equals(funtion)) {
			key = "description";
			jsFouncStr = "onsubmitDesc";
		}
		// Copied into a final local so the posted Runnable can read it.
		final String jsFount = jsFouncStr;
		try {
			JSONObject object = new JSONObject(string);
			final String path = object.getString("path");

			JSONObject object1 = new JSONObject();
			// Only the chosen field is copied, e.g. {"path":"p","birthday":"1990-01-01"} gives a
			// body of {"birthday":"1990-01-01"} to sign.
			object1.put(key, object.getString(key));

			Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, object1.toString(), true);

			final String mGuid = paramsMap.get("guid");
			final String signature = paramsMap.get("signature");
			final String time = paramsMap.get("time");
			final String version = paramsMap.get("version");
			final String param = paramsMap.get("param");
			DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + mGuid + ",4=" + param + ",5=" + time + ",6=" + version);

			handler.post(new Runnable() {
				@Override
				public void run() {
					// The function name is inserted unquoted from the fixed table above, while the
					// six arguments are quoted through jsLiteral.
					webView.loadUrl("javascript:" + jsFount + "(" + jsLiteral(path) + "," + jsLiteral(mGuid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
							+ jsLiteral(time) + "," + jsLiteral(version) + ")");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same as getModifyNick: signs the path, logs the payload guid and calls redirectUrl.
	 */
	@JavascriptInterface
	public void getModifySex(String str) {
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "性别" + string);
			try {
				JSONObject object = new JSONObject(string);
				object.getString("url");
				String guid = object.getString("guid");
				String path = object.getString("path");
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "",true);
				final String mGuid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + guid + ",4=" + param + ",5=" + time + ",6=" + version);

				// 修改性别接口
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:redirectUrl(" + jsLiteral(path) + "," + jsLiteral(mGuid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Birthday edit entry, identical in flow to getModifyNick.
	 */
	@JavascriptInterface
	public void getModifyBirthday(String str) {
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "生日 " + string);
			try {
				JSONObject object = new JSONObject(string);
				object.getString("url");
				String guid = object.getString("guid");
				String path = object.getString("path");
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);

				final String mGuid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + guid + ",4=" + param + ",5=" + time + ",6=" + version);

				// 修改生日接口
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:redirectUrl(" + jsLiteral(path) + "," + jsLiteral(mGuid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Address edit entry, identical in flow to getModifyNick.
	 */
	@JavascriptInterface
	public void getModifyAddress(String str) {
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "所在地" + string);
			try {
				JSONObject object = new JSONObject(string);
				object.getString("url");
				String guid = object.getString("guid");
				String path = object.getString("path");

				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "",true);
				final String mGuid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + guid + ",4=" + param + ",5=" + time + ",6=" + version);
				// 修改地址参数接口
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:redirectUrl(" + jsLiteral(path) + "," + jsLiteral(mGuid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 个人简介
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getModifyDesc(String str) {
		// Description edit entry, identical in flow to getModifyNick.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "修改个人简介--" + string);
			try {
				JSONObject object = new JSONObject(string);
				object.getString("url");
				String guid = object.getString("guid");
				String path = object.getString("path");
				//参数
				Map<String, String> paramsMap = UpdataNetUtil.getWebParamMap(path, "", true);
				final String mGuid = paramsMap.get("guid");
				final String signature = paramsMap.get("signature");
				final String time = paramsMap.get("time");
				final String version = paramsMap.get("version");
				final String param = paramsMap.get("param");
				DebugLog.e("", "1=" + path + ",2=" + "" + ",3=" + guid + ",4=" + param + ",5=" + time + ",6=" + version);

				// 修改简介接口
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:redirectUrl(" + jsLiteral(path) + "," + jsLiteral(mGuid) + "," + jsLiteral(param) + "," + jsLiteral(signature) + ","
								+ jsLiteral(time) + "," + jsLiteral(version) + ")");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 编辑个人资料
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void getUserData(String str) {
		// Opens profile editing for a result, with the same comeUser marker and request code as
		// getUserHomeInfo.
		if(!TextUtils.isEmpty(str)) {
			byte[] temp = Base64.decode(str, Base64.DEFAULT);
			String string = new String(temp);
			DebugLog.e("JsAndroid", "编辑个人资料" + string);
			try {
				JSONObject object = new JSONObject(string);
				String indexUrl = object.getString("url");
				String path = object.getString("path");
				String okUrl = UpdataNetUtil.getWebUrl(indexUrl, path, UpdataNetUtil.getWebParamMap(path, "", true));
				Intent intent = new Intent(context,UserInfoActivity.class);
				intent.putExtra("url", okUrl);
				intent.putExtra("comeUser", "comeUser");
				((Activity)context).startActivityForResult(intent,UserInfoActivity.REFRESH_USER_INFO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens WebInfoActivity: two arguments give url and title, three add a bookItem string, and
	 * any other count starts the page with no extras.
	 */
	private void startSecondWeb(String... oUrl) {
		// url,title
		Intent intent = new Intent(context,WebInfoActivity.class);
		switch (oUrl.length) {
			case 2:
				intent.putExtra("url", oUrl[0]);
				intent.putExtra("title", oUrl[1]);
				break;
			case 3:
				intent.putExtra("url", oUrl[0]);
				intent.putExtra("title", oUrl[1]);
				intent.putExtra("bookItem", oUrl[2]);
				break;
			default:
				break;
		}
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.move_right_in,R.anim.left_activity_scale);
	}

	/**
	 * The seven arguments are joined raw between commas, so each must already be valid JavaScript
	 * expression text such as a quoted string.
	 */
	private void loadWebJs(String type, String path, String guid, String param, String signature, String time,
						   String version) {
		webView.loadUrl("javascript:getVoteSign(" + type + "," + path + "," + guid + "," + param + "," + signature
				+ "," + time + "," + version + ")");
	}
	/**
	 * Turns any string into a single-quoted JavaScript literal in which only ASCII letters and
	 * digits stay as they are.
	 */
	private static String jsLiteral(String value) {
		// A null value becomes the text "null", so the page receives the string 'null', not
		// JavaScript null.
		String text = String.valueOf(value);
		StringBuilder builder = new StringBuilder(text.length() + 2);
		builder.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				builder.append(c);
			} else {
				builder.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			}
		}
		builder.append('\'');
		return builder.toString();
	}
	/**
	 * 根据书籍json获取书籍信息
	 */
	private BookItem getRequestBookDetail(String book){
		// Starts from an empty BookItem; only articleid is needed to look the book up locally.
		BookItem item = new BookItem();
		try {
			JSONObject bookObject = new JSONObject(book);
			item.onlineID = bookObject.getInt("articleid");
			// If the book is already stored, the stored item replaces the new one and the JSON's
			// other fields are ignored, keeping local state such as the reading position.
			if (AppData.getDataHelper().foundBookOnline(item.onlineID)){
				item = AppData.getDataHelper().getBookItem(item.onlineID);
			}else {
				item.name = bookObject.getString("title");
				item.author = bookObject.getString("author");
				item.description = bookObject.getString("description");
				item.status = bookObject.getInt("status");
				item.chapterTotal = bookObject.getInt("counts");
				item.coverUrl = bookObject.getString("image");
				item.detailUrl = bookObject.getString("url");
			}
		} catch (JSONException e1) {
			// On a parse error the item is still returned, holding whatever fields were set before
			// the failure, e.g. only onlineID when title is missing.
			e1.printStackTrace();
		}
		return item;
	}
	/**
	 * 加入书架，获取书籍信息
	 *
	 * @param book
	 */

	private void addBookShelf(String book) {
		// Unlike getRequestBookDetail, this requires every field; a missing field stops before
		// anything is inserted.
		DebugLog.e("加入书架-", book);
		BookItem item = new BookItem();
		try {
			JSONObject bookObject = new JSONObject(book);
			item.onlineID = bookObject.getInt("articleid");
			item.name = bookObject.getString("title");
			item.author = bookObject.getString("author");
			item.description = bookObject.getString("description");
			item.status = bookObject.getInt("status");
			item.chapterTotal = bookObject.getInt("counts");
			item.coverUrl = bookObject.getString("image");
			item.detailUrl = bookObject.getString("url");
			// The timestamp is in seconds, e.g. 1700000000123 ms gives 1700000000.
			item.timeStamp = System.currentTimeMillis()/1000;

			// A book already stored by articleid is not inserted twice; the user only sees a
			// toast.
			if (AppData.getDataHelper().foundBookOnline(item.onlineID)){
				Toast.makeText(context,"已经加入书架",Toast.LENGTH_SHORT).show();
			}else{
				AppData.getDataHelper().insertBook(item);
				Intent intent = new Intent(BroadcastReceiverAction.upDataShelfAddBook);
				// The broadcast tells shelf listeners that a book was added after the insert.
				context.sendBroadcast(intent);
				Toast.makeText(context,"添加成功",Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	    /*
   * 进入阅读
   * */
	private void readBook(BookItem bookItem) {
		// The whole BookItem is handed to the reader; its lastChapterPos decides where reading
		// starts.
		Intent intent = new Intent(context, OnlineReadingActivity.class);
		intent.putExtra("BookItem", bookItem);
		context.startActivity(intent);
	}
	/**
	 * //发起评论
	 */
	public void commentInfo(String paramUrl,Map<String, String> paramsMap) {
		// Posts a signed comment to the configured base URL plus the given path; the parameter map
		// must already be signed by the caller.
		String indexUrl = AppData.getConfig().getUrl("apiscindex");
		DebugLog.e("","url" +indexUrl+paramUrl);

		JsonObjectPostRequest request = new JsonObjectPostRequest(indexUrl+paramUrl,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("", "发起评论---" + response.toString());

						try {
							String serverNo = response.getString("ServerNo");
							// Reloads only when ServerNo equals the literal compared here and
							// ResultData is non-empty; any other ServerNo goes to getErrorMassage.
							if ("SN000".equals(serverNo) && !TextUtils.isEmpty(response.getString("ResultData"))) {
								webView.reload();
							} else {
								UpdataNetUtil.getErrorMassage(AppData.getApplicationInstance(),serverNo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failures only show a toast; the typed text was already cleared by the
				// send listener.
				String detail = "网络错误";
				Toast.makeText(context, detail, Toast.LENGTH_SHORT).show();
				DebugLog.d("", detail + volleyError.toString());
			}
		}, paramsMap);

		AppData.getRequestQueue().add(request);
	}

	/**
	 * 批量购买的方式，返回ids
	 *
	 */

	private void downloadMoreChapter(String mPath, String paramString, int onlineId) {
		// Posts a chapter purchase; on success marks the chapters in the book's store and reopens
		// the reader, otherwise reports the error.
		String indexUrl = AppData.getConfig().getUrl("apiscindex");
		// The body text is signed here with getParamMap, so callers pass the unsigned JSON string.
		final Map<String, String> paramsMap = UpdataNetUtil.getParamMap(mPath,paramString, true);

		JsonObjectPostRequest request = new JsonObjectPostRequest(indexUrl+mPath,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						((BaseActivity)context).hideProgress();
						try {
							String serverNo = response.getString("ServerNo");
							if ("SN000".equals(serverNo) && !TextUtils.isEmpty(response.getString("ResultData"))) {
								// ResultData must be a JSON object whose "content" is Base64 of
								// another JSON object carrying success, chapters, num and
								// displayorder.
								JSONObject dataObject = response.getJSONObject("ResultData");
								String contente = dataObject.getString("content");
								byte[] temp = Base64.decode(contente, Base64.DEFAULT);
								contente = new String(temp);
								DebugLog.e("购买章节", contente);
								JSONObject object;
								object = new JSONObject(contente);
								int success = object.getInt("success");
								// Only success equal to 1 counts as a purchase; any other value
								// shows the failure toast.
								if (success == 1) {
									JSONArray chapter = object.getJSONArray("chapters");
									object.getInt("num");
									int displayorder = object.getInt("displayorder");
									for (int i = 0, len = chapter.length(); i < len; i++) {
										// Each chapter ID in the array is updated in the chapter
										// store for this book, e.g. three IDs lead to three
										// updates.
										AppData.getContentHelper(onlineId).updateIsVip(chapter.getString(i), 2);
									}
									((BaseActivity)context).hideProgress();
									((Activity)context).finish();
									Intent intent = new Intent(context, OnlineReadingActivity.class);
									intent.putExtra("BookItem", mBookItem);
									// e.g. displayorder 15 with lastChapterPos 10 gives buynum 5;
									// mBookItem must have been set by the host.
									int num = displayorder - mBookItem.lastChapterPos;
									intent.putExtra("buynum", num);
									context.startActivity(intent);
								} else {
									Toast.makeText(context,"购买失败",Toast.LENGTH_SHORT).show();
								}
							} else {
								UpdataNetUtil.getErrorMassage(context, serverNo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				String detail = "网络错误";
				((BaseActivity)context).hideProgress();
				DebugLog.d("", detail + volleyError.toString());
			}
		}, paramsMap);
		AppData.getRequestQueue().add(request);
	}

	/**
	 * Opens the reader with a given buy count and closes the current screen; it uses mBookItem as
	 * set by the host.
	 */
	public void goReadingDown(int num) {
		Intent intent = new Intent(context, OnlineReadingActivity.class);
		intent.putExtra("BookItem",mBookItem);
		intent.putExtra("buynum", num);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * Stored for getPayInfo (payType 2) and getModifyLogo; a later call replaces the earlier
	 * callback.
	 */
	public void setCallBack(UpdataNetUtil.PayCallbackInterface callback){

		payCallbackInterface = callback;
	}
	public void setWxCallBack(UpdataNetUtil.PayCallbackInterface callback){
		wxPayCallback =callback;
	}
	public void setShareCallBack(UpdataNetUtil.ShareCallback shareCallback){
		this.shareCallback =shareCallback;
	}

	/**
	 * Must be called before any method that posts a JavaScript callback or reload, since those
	 * Runnables use this field.
	 */
	public void setView(WebView mWebView) {
		DebugLog.e("webview","传mWebView——"+mWebView);
		webView = mWebView;
	}

	/**
	 * Book ID for the reward and ticket record loaders; it is not reset between pages.
	 */
	public void setArticleid(String articleid) {
		DebugLog.e("js","详情传articleid—,用于加载更多—"+articleid);
		mArticleid = articleid;
	}
	//设置评论
	public void setEditText(LinearLayout linearLayout) {
		// The layout must contain et_comment and tv_send, which the comment bar looks up each time
		// it opens.
		mLayout = linearLayout;
	}
	/**
	 * Only 2 and 3 have an effect in getPayInfo.
	 */
	public void setPayType(int mpayType){
		   payType= mpayType;
	}
	public String repalceEnter(String name) {
		String n = "\n";
		String m = " ";
		// replaceAll treats "\n" as a regex matching a line feed, so "a\nb" becomes "a b";
		// carriage returns are left in place.
		name = name.replaceAll(n, m);
		return name;
	}
}
