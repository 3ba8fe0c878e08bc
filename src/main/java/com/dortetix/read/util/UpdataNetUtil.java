/*
 * Builds signed requests to the reading server's API and handles their replies: login,
 * registration, shelf sync, chapter update checks, click and share reports, vote posting, user
 * page lookup and payment orders. Each request method builds a JSON parameter string and passes it
 * with the endpoint path to getParamMap (or getWebParamMap for web pages), which adds a time, user
 * id, version, device id and an MD5 signature. The method then queues a Volley POST on AppData's
 * request queue. Replies arrive asynchronously; "SN000" in ServerNo means success, and other codes
 * go to getErrorMassage, which may clear the stored user and open the login screen. All state
 * lives in AppData's client user, config and database helpers, so a call signed with isLogin true
 * needs a token and guid stored by an earlier login or registration; a successful login chains
 * updataShelf, which may chain synchroBookShelf or getRequestBookUpdate.
 */
package com.dortetix.read.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.bookshelf.util.FolderInfo;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.protocol.StatusCode;
import com.dortetix.read.ui.usercenter.UserInfoActivity;
import com.dortetix.read.ui.usercenter.UserLoginActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataNetUtil {

	/**
	 * Log tag used by most DebugLog calls in this class.
	 */
	public static String TAG = "UpdataNetUtil";
	public static int ALIAS_PAY_COAD = 3;

	/**
	 * Receives the order string from getOrderTradeNo, or an empty string when the reply could not
	 * be parsed or the request failed.
	 */
	public interface PayCallbackInterface {
		void requestCode(String requestCode);
	}

	public interface ShareWebCallback {
		void requestCode(String title, String describe, String url,
				SHARE_MEDIA mSharePlatform, int shareResoucecode);

	}

	public interface ShareCallback {
		void requestCode(String requestCode);
	}

	/**
	 * Builds the common form fields for a signed API call. When isLogin is false the uid is "0"
	 * and the default token string is used, so the result does not depend on the stored user; when
	 * true it reads the client user's token and ID, which must already be set.
	 */
	public static Map<String, String> getParamMap(String urlPath,
			String paramString, boolean isLogin) {
		Map<String, String> map = new HashMap<String, String>();
		String token = "YOUR_SIGN_TOKEN";
		String uid = "0";
		if (isLogin) {
			token = CommonUtil.cryptToken(AppData.getClientUser().getToken());
			uid = AppData.getClientUser().getID();
		}

		DebugLog.e("getParamMap", "getParamMap，uid=" + uid);
		// Seconds, not milliseconds; the same value goes into the signed string and the "time"
		// field.
		long time = System.currentTimeMillis() / 1000;
		// The signature input is path, time, uid, param and token joined with no separator: path
		// "p", time 100, uid "0", param "{}" and token T give "p1000{}T". The server can only
		// verify it by rebuilding the same string.
		String parameter = urlPath + time + uid + paramString + token;
		parameter = parameter.replaceAll("\n", "");
		String encryption = CommonUtil.md5Interface(parameter);
		String versionName = AppData.getConfig().getDeviveInfo().getVersionName();
		String interfaceVersionName = AppData.getConfig().getDeviveInfo()
				.getInterfaceVersion();
		// Version text is the interface version, "_3_", then the app version, for example
		// "2_3_1.0".
		String version = interfaceVersionName + "_3_" + versionName;
		DebugLog.e("version", version);
		// deviceid 拼接mac
		String android_id = AppData.getConfig().getDeviveInfo().getImei();
		String mac = CommonUtil.getLocalMacAddress(AppData
				.getApplicationInstance());
		map.put("signature", encryption);
		map.put("time", time + "");
		map.put("guid", uid);
		map.put("param", paramString);
		map.put("version", version);
		// The device id is the stored IMEI value with the MAC address appended directly, with no
		// separator.
		map.put("deviceid", android_id + mac);
		return map;
	}

	/**
	 * Same fields as getParamMap, except that param is the Base64 form of paramString and the
	 * signature covers that Base64 text, so the result can go into a URL query built by getWebUrl.
	 */
	public static Map<String, String> getWebParamMap(String urlPath,
			String paramString, boolean isLogin) {
		Map<String, String> map = new HashMap<String, String>();
		String token = "YOUR_SIGN_TOKEN";
		String uid = "0";
		if (isLogin) {
			token = CommonUtil.cryptToken(AppData.getClientUser().getToken());
			uid = AppData.getClientUser().getID();
		}

		DebugLog.e("getWebParamMap", "WebParamMap，，uid=" + uid);
		long time = System.currentTimeMillis() / 1000;

		DebugLog.e("------------------", paramString);
		byte[] encode = Base64.encode(paramString.getBytes(), Base64.DEFAULT);
		// 把转换为的byte数组转换为字符串
		String base64str = new String(encode);
		DebugLog.e("--------hou", base64str);
		// Base64.DEFAULT inserts line feeds into its output; removing them keeps the signed text
		// and the sent param identical.
		base64str = base64str.replaceAll("\n", "");

		String parameter = urlPath + time + uid + base64str + token;
		parameter = parameter.replaceAll("\n", "");
		String encryption = CommonUtil.md5Interface(parameter);
		String versionName = AppData.getConfig().getDeviveInfo().getVersionName();
		String interfaceVersionName = AppData.getConfig().getDeviveInfo()
				.getInterfaceVersion();
		String version = interfaceVersionName + "_3_" + versionName;
		DebugLog.e("version", version);
		// deviceid 拼接mac
		String android_id = AppData.getConfig().getDeviveInfo().getImei();
		String mac = CommonUtil.getLocalMacAddress(AppData
				.getApplicationInstance());
		map.put("signature", encryption);
		map.put("time", time + "");
		map.put("guid", uid);
		map.put("param", base64str);
		map.put("version", version);
		map.put("deviceid", android_id + mac);
		return map;
	}

	/**
	 * 请求服务器书籍更新
	 * 
	 * @param mBookList
	 */
	public static void getRequestBookUpdate(List<BookItem> mBookList) {

		// Asks the server which shelf books have more chapters and marks them updated. Books whose
		// onlineID holds the ON_LOCAL_TXT or ON_YISOU_SEARCH marker instead of a server id are
		// skipped. Ids are joined with "##" and the trailing separator is cut: ids 12 and 34 give
		// "12##34##", then "12##34". With no eligible book it returns before any request is made.
		DebugLog.e(TAG, "getRequestBookUpdate---请求书籍更新");
		JSONObject json = new JSONObject();
		String onlineBookID = "";
		try {
			for (int i = 0; i < mBookList.size(); i++) {
				BookItem bookItem = mBookList.get(i);
				if (bookItem.onlineID != BookItem.ON_LOCAL_TXT && bookItem.onlineID != BookItem.ON_YISOU_SEARCH) {
					onlineBookID = onlineBookID + bookItem.onlineID + "##";
				}
			}
			DebugLog.e("书籍id拼接--", onlineBookID);
			if (!TextUtils.isEmpty(onlineBookID)) {
				onlineBookID = onlineBookID.substring(0,
						onlineBookID.lastIndexOf("##"));
				DebugLog.e("书籍id拼接--去除", onlineBookID);
				json.put("books", onlineBookID);
			} else {
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			DebugLog.e("更新书籍catch", e1.toString());
		}

		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("bookUpdate");
		// Signed with isLogin false, so this check works without a logged-in user.
		Map<String, String> map = getParamMap(url, json.toString(), false);
		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("updatautilbooks", response.toString());
						try {
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)) {
								// getString returns the ResultData object's text, so this only
								// checks that it is present and not empty before booklist is read.
								if (!TextUtils.isEmpty(response
										.getString("ResultData"))) {
									JSONArray jsonArray = response
											.getJSONObject("ResultData")
											.getJSONArray("booklist");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = (JSONObject) jsonArray
												.get(i);
										BookItem bookItem = AppData
												.getDataHelper().getBookItem(
														jsonObject
																.getInt("articleid"));
										// Only books whose server count exceeds the stored
										// chapterTotal are touched; an equal or lower count leaves
										// the local row as it is.
										if (bookItem.chapterTotal < jsonObject
												.getLong("counts")) {
											bookItem.onlineID = jsonObject
													.getInt("articleid");
											bookItem.chapterTotal = jsonObject
													.getLong("counts");
											bookItem.name = jsonObject
													.getString("title");
											bookItem.description = jsonObject
													.getString("description");
											bookItem.detailUrl = jsonObject
													.getString("url");
											bookItem.coverUrl = jsonObject
													.getString("image");
											bookItem.status = jsonObject
													.getInt("status");
											bookItem.isUpdate = 1;
											// Only onlineID, chapterTotal, isUpdate and status
											// reach the database; the name, description, URLs and
											// cover set above stay on this in-memory item.
											AppData.getDataHelper()
													.updateOnlineBookOnlyCount(
															bookItem.onlineID,
															bookItem.chapterTotal,
															bookItem.isUpdate,
															bookItem.status);
										}
									}

									// The broadcast goes out whenever ResultData is present, even
									// when no book changed.
									Intent intent = new Intent(
											BroadcastReceiverAction.upDataShelfAddBook);
									AppData.getApplicationInstance()
											.sendBroadcast(intent);
								}

							} else {
								getErrorMassage(
										AppData.getApplicationInstance(),
										ServerNo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param mPassWord
	 */
	public static void loginUserWithAccount(final String userName,
			final String mPassWord, boolean isNeedMd5, final int platform,
			final RequestCallbackInterface callBack) {

		// Logs in and, on success, stores the server's guid and token together with the password
		// in the form it was sent, so later signed calls can use them. The callback gets 393217 on
		// success and 393218 on every failure path, including network errors and malformed
		// replies.
		DebugLog.e(TAG, "---用户登录");
		String password;

		// Platforms 1 and 2 get a fixed prefix before the optional hash, so with isNeedMd5 the
		// server receives MD5(prefix + password); other platforms send the password alone or its
		// MD5.
		if (platform == 1 || platform == 2) {
			password = "www.bookapp.example" + mPassWord;
		} else {
			password = mPassWord;
		}

		if (isNeedMd5) {
			password = CommonUtil.md5Interface(password);
		}

		JSONObject json = new JSONObject();
		try {
			json.put("loginName", userName);
			json.put("password", password);
			json.put("originPlat", platform);
			// loginPlat is fixed at 3 for every login, whatever the originPlat.
			json.put("loginPlat", 3);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("account_login");
		// The login request itself is signed as guest uid "0", since no token is stored yet.
		Map<String, String> map = getParamMap(url, json.toString(), false);

		// Captured in a final local for the listener, which runs later when the reply arrives.
		final String encryptPassWord = password;
		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("login_user", response.toString());
						try {
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)
									&& !TextUtils.isEmpty(response
											.getString("ResultData"))) {
								JSONObject resultDataJson = response
										.getJSONObject("ResultData");
								DebugLog.e(TAG, "登录---"
										+ resultDataJson.toString());
								String uid = resultDataJson
										.getString("guid");
								String token = resultDataJson
										.getString("token");
								String logo = resultDataJson
										.getString("logo");

								// Token and ID must be stored before updataShelf below, because
								// updataShelf signs with isLogin true and reads both from the
								// client user.
								AppData.getClientUser().setToken(token);
								AppData.getClientUser().setID(uid);
								AppData.getClientUser().setPassword(
										encryptPassWord);
								AppData.getClientUser().setUserName(userName);
								AppData.getClientUser().setUserPlatform(
										platform);
								downloadUserLogo(logo);
								AppData.getClient().sendCallBackMsg(262147);
								// setLogin runs before the isLogin check, so a successful login
								// always starts the shelf reconciliation.
								AppData.getClientUser().setLogin(true);

								if (AppData.getClientUser().isLogin()) {
									updataShelf(AppData
											.getApplicationInstance());
								}
								AppData.getClient().sendCallBackMsg(393219);
								callBack.requestCode(393217);

							} else {
								// getErrorMassage runs before the caller is told of failure, so
								// the toast for a code such as a wrong password appears first.
								getErrorMassage(
										AppData.getApplicationInstance(),
										ServerNo);
								AppData.getClient().sendCallBackMsg(262148);
								callBack.requestCode(393218);
							}

						} catch (JSONException e) {
							DebugLog.e("login_user", "error:" + response.toString());
							AppData.getClient().sendCallBackMsg(262148);
							callBack.requestCode(393218);
							e.printStackTrace();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						AppData.getClient().sendCallBackMsg(262148);
						callBack.requestCode(393218);
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * Reports a read of bookID. It uses a plain StringRequest whose getParams returns the signed
	 * map as form fields; the reply is only logged, and a failure produces only a log line.
	 */
	public static void bookClickCount(int bookID) {

		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("urlreadindex");
		DebugLog.d(TAG, serverPathUrl + url);
		JSONObject json = new JSONObject();
		try {
			json.put("bookid", bookID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> map = getParamMap(url, json.toString(), false);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				serverPathUrl + url, new Response.Listener<String>() {
					@Override
					public void onResponse(String respon) {
						DebugLog.e("统计书点击量", respon);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						String error = "网络错误";
						DebugLog.d(TAG, error + arg0.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		AppData.getRequestQueue().add(stringRequest);
	}

	/**
	 * Fetches the avatar at url, saves it to the configured user logo path, then sends message
	 * 393219. Passing 0 for maximum width and height tells Volley not to scale the image. A failed
	 * download is only logged and the saved file is left as it was.
	 */
	public static void downloadUserLogo(String url) {
		AppData.getRequestQueue().add(
				new ImageRequest(url, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						DebugLog.e("", "存登录头像");

						BitmapTool.saveBitmap(response, AppData.getConfig()
								.getUserLogoPath());
						AppData.getClient().sendCallBackMsg(393219);

					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.e("response", "logo失败" + error.toString());

					}
				}));
	}

	/**
	 * 注册
	 * 
	 * @param name
	 * @param mPassword
	 */
	public static void registerUser(final String accountStr, String name,
			final String mPassword, String identifyingCode,
			final RequestCallbackInterface callBack) {
		// Registers an account and, on success, stores the user the way loginUserWithAccount does,
		// but without starting a shelf sync. The password is MD5-hashed once before sending and
		// stored in that form. The account string, not the nickname, becomes the stored user name,
		// and the platform is set to 3. Callback codes match login: 393217 on success, 393218 on
		// failure.
		final String usrName = name;
		String usrPwd = CommonUtil.md5Interface(mPassword);

		JSONObject json = new JSONObject();
		try {
			json.put("nickname", usrName);
			json.put("password", usrPwd);
			json.put("account", accountStr);
			json.put("code", identifyingCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final String password = usrPwd;
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("account_create");
		DebugLog.d(TAG, serverPathUrl + url);
		final Map<String, String> map = getParamMap(url, json.toString(), false);
		DebugLog.e("注册", serverPathUrl + url);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				serverPathUrl + url, new Response.Listener<String>() {
					@Override
					public void onResponse(String respon) {
						DebugLog.e(TAG, "注册--" + respon);
						try {
							JSONObject response = new JSONObject(respon);
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)
									&& !TextUtils.isEmpty(response
											.getString("ResultData"))) {
								JSONObject jsonOb = response
										.getJSONObject("ResultData");
								DebugLog.e(TAG,
										"注册---" + jsonOb.toString());
								String uid = jsonOb.getString("guid");
								String token = jsonOb.getString("token");
								String url = jsonOb.getString("logo");
								// 下载注册头像
								if (url.contains("http://")) {
									downloadUserLogo(url);
								}
								AppData.getClientUser().setID(uid);
								AppData.getClientUser().setToken(token);

								AppData.getClientUser().setPassword(password);
								AppData.getClientUser().setUserName(accountStr);
								AppData.getClientUser().setUserPlatform(3);
								DebugLog.e("注册成功", "guid=" + uid
										+ ",name=" + usrName);
								AppData.getClient().sendCallBackMsg(262147);
								AppData.getClientUser().setLogin(true);
								callBack.requestCode(393217);
							} else {
								getErrorMassage(
										AppData.getApplicationInstance(),
										ServerNo);
								AppData.getClient().sendCallBackMsg(262148);
								callBack.requestCode(393218);
							}
						} catch (JSONException e) {
							AppData.getClient().sendCallBackMsg(262148);
							callBack.requestCode(393218);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						AppData.getClient().sendCallBackMsg(262148);
						callBack.requestCode(393218);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		AppData.getRequestQueue().add(stringRequest);
	}

	/**
	 * Posts a vote with a map the caller has already built and signed, so the caller must sign it
	 * with getParamMap for the same url path. On success the context is cast to Activity and
	 * finished, so context must be an Activity; a refreshWebView broadcast is then sent through
	 * it.
	 */
	public static void postVoteInfo(String url, final Map<String, String> map,
			final Context context) {
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		DebugLog.d(TAG, serverPathUrl + url);

		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e(TAG, "发起投票---" + response.toString());
						try {
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)) {
								if (!TextUtils.isEmpty(response
										.getString("ResultData"))) {
									Toast.makeText(context, "发起成功", Toast.LENGTH_SHORT).show();
									((Activity) context).finish();
									Intent intent = new Intent(
											BroadcastReceiverAction.refreshWebView);
									context.sendBroadcast(intent);
								}

							} else {
								getErrorMassage(context, ServerNo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						String error = "网络错误";
						DebugLog.d(TAG, error + arg0.toString());
						Toast.makeText(context, "发起失败", Toast.LENGTH_SHORT).show();
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);

	}

	/**
	 * Opens a user's page in two steps. The nickname is first sent to the guid lookup endpoint;
	 * then a web query for guidPath is signed with userGuid and a userType of 1 for the current
	 * user or 2 for anyone else, and UserInfoActivity opens with guidCipher + guidPath + query. An
	 * empty guid, a non-SN000 reply, a parse error or a network error all show the same "user does
	 * not exist" toast.
	 */
	public static void getUserPage(final String nickname,
			final String guidCipher, final String guidPath,
			final Context context) {
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");

		String url = AppData.getConfig().getUrl("urlpathuserpage");
		DebugLog.e(TAG, serverPathUrl + url + "\t\t\t" + guidPath);
		JSONObject json = new JSONObject();
		try {
			json.put("nickname", nickname);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> map = getParamMap(url, json.toString(), false);

		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e(TAG, "获取用户guid接口--" + response.toString());
						try {
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)
									&& !TextUtils.isEmpty(response
											.getString("ResultData"))) {

								try {
									JSONObject resultJson = response
											.getJSONObject("ResultData");
									String guid = resultJson
											.getString("guid");
									// An SN000 reply can still carry an empty guid; that case is
									// treated as an unknown user.
									if (TextUtils.isEmpty(guid)) {
										Toast.makeText(context, "该用户不存在",
												Toast.LENGTH_SHORT).show();
									} else {
										JSONObject json = new JSONObject();
										json.put("userGuid", guid);
										if (guid.equals(AppData
												.getClientUser().getID())) {
											json.put("userType", 1);
										} else {
											json.put("userType", 2);
										}
										// Signed with isLogin true, so the logged-in user's token
										// and guid go into the query even when another user's page
										// is opened.
										Map<String, String> mapWeb = UpdataNetUtil
												.getWebParamMap(guidPath,
														json.toString(),
														true);
										String url = getWebUrl(guidCipher,
												guidPath, mapWeb);
										Intent intent = new Intent(context,
												UserInfoActivity.class);
										intent.putExtra("url", url);
										context.startActivity(intent);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						String error = "网络错误";
						DebugLog.d(TAG, error + arg0.toString());
						Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * Requests a book's details by onlineID; the reply is only logged, and nothing is stored or
	 * returned.
	 */
	public static void getBookDetail(int onlineID) {
		JSONObject json = new JSONObject();
		try {
			json.put("book_id", onlineID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("bookDetail");
		DebugLog.d(TAG, serverPathUrl + url);

		Map<String, String> map = getParamMap(url, json.toString(), false);
		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e(TAG, "详情--" + response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						String error = "网络错误";
						DebugLog.d(TAG, error + arg0.toString());
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * Turns one book JSON object into a BookItem. If a book with that articleid is already stored
	 * as online, the stored item is returned and the rest of the JSON is ignored, which keeps
	 * local reading state. Otherwise the fields are copied from the JSON. On a JSONException the
	 * item is returned as far as it was filled, possibly with only onlineID set.
	 */
	public static BookItem getRequestBookDetail(String bookJsonString) {
		BookItem bookItem = new BookItem();
		try {
			JSONObject json = new JSONObject(bookJsonString);
			bookItem.onlineID = json.getInt("articleid");
			if (AppData.getDataHelper().foundBookOnline(bookItem.onlineID)) {
				bookItem = AppData.getDataHelper().getBookItem(
						bookItem.onlineID);
			} else {

				bookItem.name = json.getString("title");
				bookItem.author = json.getString("author");
				bookItem.description = json.getString("description");
				bookItem.status = json.getInt("status");
				bookItem.chapterTotal = json.getInt("counts");
				bookItem.coverUrl = json.getString("image");
				bookItem.detailUrl = json.getString("url");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookItem;
	}

	/**
	 * 更新书架
	 */
	public static void updataShelf(final Context context) {

		// Reconciles the shelf with the server using the stored sync timestamp. The reply's status
		// picks the direction: ServerShelfNew replaces the local online books with the server
		// list, ServerShelfOLD uploads the local shelf through synchroBookShelf, ServerShelfEQUAL
		// only checks for chapter updates, and ServerShelfNoData copies the guest (uid "0") shelf
		// into the current user's database and uploads it. Signed with isLogin true, so a user
		// must be logged in.
		final String localTime = AppData.getClientUser().getSynchroTime();
		JSONObject json = new JSONObject();
		try {
			json.put("timestamp", localTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("updatashelf");
		DebugLog.d(TAG, serverPathUrl + url);
		Map<String, String> map = getParamMap(url, json.toString(), true);
		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e(TAG, "-本地时间戳---" + localTime);
						DebugLog.e(TAG, "更新书架--" + response.toString());

						try {
							String serverNoStr = response.getString("ServerNo");

							if ("SN000".equals(serverNoStr)) {
								int syncStatus = response
										.getJSONObject("ResultData").getInt(
												"status");
								if (syncStatus == StatusCode.ServerShelfNew) {// 服务器书架是新数据
									DebugLog.e("更新书架--",
											"server书架是新数据——开始更新书架");
									JSONArray shelfJsonArray = response
											.getJSONObject("ResultData")
											.getJSONArray("bookshelf");// 书架数据
									List<BookItem> onlineList = new ArrayList<BookItem>();
									for (int i = 0; i < shelfJsonArray.length(); i++) {
										BookItem bookItem = new BookItem();
										JSONObject json = shelfJsonArray
												.getJSONObject(i);
										bookItem.name = json.getString("title");
										// Entries of type ON_YISOU_BOOK_FILE get the
										// ON_YISOU_SEARCH marker as onlineID instead of the server
										// id, the marker that getRequestBookUpdate and
										// synchroBookShelf test for.
										if (json.getInt("bookFileType") != BookItem.ON_YISOU_BOOK_FILE) {
											bookItem.onlineID = json
													.getInt("id");
										} else {
											bookItem.onlineID = BookItem.ON_YISOU_SEARCH;
										}
										bookItem.detailUrl = json
												.getString("url");
										bookItem.coverUrl = json
												.getString("cover");
										bookItem.lastChapterPos = json
												.getInt("lastChapterPos");
										bookItem.lastDate = json
												.getLong("lastDate");
										bookItem.folderID = json
												.getString("folderID");
										bookItem.folderName = json
												.getString("folderName");
										bookItem.isUpdate = json
												.getInt("updateStatus");
										bookItem.chapterTotal = json
												.getLong("chapterCounts");
										bookItem.author = json
												.getString("author");
										bookItem.status = json.getInt("status");
										String nid = json.getString("esNid");
										// esNid and esGid can come back as empty strings; they are
										// parsed as ints only when non-empty, otherwise the item
										// keeps its default.
										if (!TextUtils.isEmpty(nid)) {
											bookItem.nid = json.getInt("esNid");// 阅读接口Nid
										}
										String gid = json.getString("esGid");
										if (!TextUtils.isEmpty(gid)) {
											bookItem.gid = json.getInt("esGid");// 阅读接口gid
										}
										// The server's array order becomes both the shelf order
										// and the in-folder order: entry 0 gets 0, entry 1 gets 1,
										// and so on.
										bookItem.orderId = i;
										bookItem.folderOrder = i;
										onlineList.add(bookItem);
									}

									// 每项都读好后才清除原书架信息
									AppData.getDataHelper().deleteAllOnline();
									AppData.getDataHelper()
											.insertBookList(onlineList);
									// The server timestamp is saved after the new list is
									// inserted; if the timestamp field is missing, the shelf is
									// already replaced but the stored timestamp keeps its old
									// value.
									AppData.getClientUser().setSynchroTime(
											response.getJSONObject(
													"ResultData").getString(
													"timestamp"));
									// 书架新增onlineBook
									DebugLog.e("发广播", "ok");
									Intent intent = new Intent(
											BroadcastReceiverAction.upDataShelfAddBook);
									AppData.getApplicationInstance()
											.sendBroadcast(intent);
									// 当请求书架完毕，再更新书架书籍
									getRequestBookUpdate(AppData
											.getDataHelper().getonLineBookList());
								} else if (syncStatus == StatusCode.ServerShelfOLD) {// 服务器数据与本地不符使用本地书架同步
									DebugLog.e("更新书架--", "server书架是老书籍——开始同步书架");
									synchroBookShelf(context);
								} else if (syncStatus == StatusCode.ServerShelfEQUAL) {// 服务器书架与本地书架相同
									// Nothing is written locally in this case; only the chapter
									// update check follows.
									DebugLog.e("更新书架--",
											"server书架与本地书架相同 ——无需更新 同步");

									// 当请求书架完毕，再更新书架书籍
									getRequestBookUpdate(AppData
											.getDataHelper().getonLineBookList());

								} else if (syncStatus == StatusCode.ServerShelfNoData) {
									// 服务器上还没有书架
									DebugLog.e("更新书架--",
											"server还有没数据——开始同步书架");
									// 取未登录用户(uid 0)下的书架
									List<BookItem> bookShelfList = AppData.getUidDataHelper("0").getBookShelfList();
									// bookShelfList 中的数据添加到当前用户的数据库
									AppData.getDataHelper().insertBookList(bookShelfList);
									// 向网络同步书架，将bookShelfList同步到网络
									synchroBookShelf(context);
								}
							} else {
								getErrorMassage(
										AppData.getApplicationInstance(),
										serverNoStr);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						String error = "更新书架——网络错误";
						DebugLog.d(TAG, error + arg0.toString());
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * 同步书架
	 */
	public static void synchroBookShelf(final Context context) {

		// Uploads the local online and search-sourced books as the server's shelf. It runs only
		// for a logged-in user connected to Wi-Fi; otherwise it returns quietly and nothing is
		// sent.
		if (!AppData.getClientUser().isLogin()) {
			DebugLog.e("同步书架-", "没有登录---无法同步");
			return;
		}
		if (!CommonUtil.isWIFIConnected(context)) {
			DebugLog.e("同步书架-", "没有WIFI连接，无法同步");
			return;
		}
		// Books sharing a folderID are gathered into one FolderInfo per folder, and that folder is
		// placed in shelfList, so the list holds single books and folders side by side. Books A
		// (folder f1, stamp 5), B (no folder) and C (folder f1, stamp 9) give [folder f1 with A
		// and C, stamp 9; B].
		Map<String, FolderInfo> folderMap = new HashMap<String, FolderInfo>();
		List<BookItem> bookList = AppData.getDataHelper()
				.getonLineOrYSBookList();
		List<BookItem> shelfList = new ArrayList<BookItem>();

		for (BookItem bookItem : bookList) {

			if (TextUtils.isEmpty(bookItem.folderID)) {// 单个
				shelfList.add(bookItem);
				continue;
			}
			if (folderMap.containsKey(bookItem.folderID)) {
				FolderInfo infolder = folderMap.get(bookItem.folderID);
				// A folder's timestamp is the newest among its books, so a recently read book
				// moves its whole folder up.
				if (infolder.getTimeStamp() < bookItem.getTimeStamp()) {
					infolder.setTimeStamp(bookItem.getTimeStamp());
				}
				infolder.getIcons().add(bookItem);
			} else {
				FolderInfo infolder = new FolderInfo();
				List<BookItem> childs = new ArrayList<BookItem>();
				childs.add(bookItem);
				infolder.setFolderName(bookItem.folderName);
				infolder.setTitle(bookItem.folderName);
				infolder.setTitleID(bookItem.folderID);
				infolder.setIcons(childs);
				infolder.setTimeStamp(bookItem.timeStamp);
				// The folder takes the orderId of the first of its books in the database list.
				infolder.setOrderId(bookItem.getOrderId());
				folderMap.put(bookItem.folderID, infolder);
				shelfList.add(infolder);
			}
		}

		// Collections.sort is stable, so sorting by orderId first and then by timestamp, newest
		// first, leaves equal timestamps in orderId order. Stamps 9, 9, 5 with orderIds 2, 1, 0
		// end as (9,1), (9,2), (5,0).
		Collections.sort(shelfList, new Comparator<BookItem>() {
			@Override
			public int compare(BookItem arg0, BookItem arg1) {

				return arg0.getOrderId() - arg1.getOrderId();
			}
		});
		Collections.sort(shelfList, new Comparator<BookItem>() {

			@Override
			public int compare(BookItem arg0, BookItem arg1) {

				return Long.compare(arg1.timeStamp, arg0.timeStamp);
			}
		});
		// Books inside each folder get the same two-pass ordering, by folderOrder and then by
		// newest timestamp.
		for (String key : folderMap.keySet()) {
			Collections.sort(folderMap.get(key).getIcons(),
					new Comparator<BookItem>() {
						@Override
						public int compare(BookItem arg0, BookItem arg1) {
							return arg0.getFolderOrder() - arg1.getFolderOrder();
						}
					});
			Collections.sort(folderMap.get(key).getIcons(),
					new Comparator<BookItem>() {
						@Override
						public int compare(BookItem arg0, BookItem arg1) {

							return Long.compare(arg1.timeStamp, arg0.timeStamp);
						}
					});
		}

		// 单个书和文件夹中的书都存进去
		JSONArray jsonArray = new JSONArray();
		// The shelf is flattened into one list: each book of a folder is written in order with its
		// folderID and folderName, and a single book gets empty folder fields, the same fields
		// updataShelf reads back.
		for (int i = 0; i < shelfList.size(); i++) {

			if (shelfList.get(i) instanceof FolderInfo) {// 文件夹
				List<BookItem> iconInfos = ((FolderInfo) shelfList.get(i))
						.getIcons();
				for (BookItem bookItem : iconInfos) {

					JSONObject object = new JSONObject();
					try {
						object.put("title", bookItem.name);

						// Search-sourced books are sent with their gid as id and
						// ON_YISOU_BOOK_FILE as the type; updataShelf maps that type back to the
						// ON_YISOU_SEARCH marker.
						if (bookItem.onlineID != BookItem.ON_YISOU_SEARCH) {
							object.put("id", bookItem.onlineID);
							object.put("bookFileType", BookItem.BOOK_TYPE_ONLINE);
						} else {
							object.put("id", bookItem.gid);
							object.put("bookFileType", BookItem.ON_YISOU_BOOK_FILE);

						}

						object.put("url", bookItem.detailUrl);// 详情页url
						object.put("cover", bookItem.coverUrl);// 封面地址
						object.put("author", bookItem.author);// 作者
						object.put("lastChapterPos", bookItem.lastChapterPos);
						// lastDate is filled from timeStamp, the field used for the ordering
						// above.
						object.put("lastDate", bookItem.timeStamp);// dateTime

						object.put("folderID", bookItem.folderID);// 文件夹id
						object.put("folderName", bookItem.folderName);// 文件夹名字
						object.put("updateStatus", bookItem.isUpdate);// 更新状态
																		// 1:true,
																		// 0：false，默认0
						object.put("chapterCounts", bookItem.chapterTotal); // 章节总数

						object.put("lastPosition", bookItem.lastPosition); // 阅读位置
						object.put("status", bookItem.status); // 连载状态
						object.put("esNid", bookItem.nid); // 阅读接口Nid
						object.put("esGid", bookItem.gid); // 阅读接口gid

						jsonArray.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			else {
				try {
					JSONObject object = new JSONObject();
					object.put("title", shelfList.get(i).name);
					if (shelfList.get(i).onlineID != BookItem.ON_YISOU_SEARCH) {
						object.put("id", shelfList.get(i).onlineID);
						object.put("bookFileType", BookItem.BOOK_TYPE_ONLINE);
					} else {
						object.put("id", shelfList.get(i).gid);
						object.put("bookFileType", BookItem.ON_YISOU_BOOK_FILE);
					}

					object.put("url", shelfList.get(i).detailUrl);// 详情页url
					object.put("cover", shelfList.get(i).coverUrl);// 封面地址
					object.put("author", shelfList.get(i).author);// 作者
					object.put("lastChapterPos", shelfList.get(i).lastChapterPos);
					object.put("lastDate", shelfList.get(i).timeStamp);// dateTime
					object.put("folderID", "");// 文件夹id
					object.put("folderName", "");// 文件夹名字
					object.put("updateStatus", shelfList.get(i).isUpdate);// 更新状态 1:true,
																			// 0：false，默认0
					object.put("chapterCounts", shelfList.get(i).chapterTotal); // 章节总数
					object.put("status", shelfList.get(i).status); // 连载状态
					object.put("esNid", shelfList.get(i).nid); // 阅读接口Nid
					object.put("esGid", shelfList.get(i).gid); // 阅读接口gid
					jsonArray.put(object);
				} catch (Exception e) {
				}

			}
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("bookshelf", jsonArray);
			DebugLog.e("上传书架", "本地时间戳=="
					+ AppData.getClientUser().getSynchroTime());
			// The stored sync timestamp is sent as it is; this method never updates it.
			json.put("timestamp", AppData.getClientUser().getSynchroTime());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		DebugLog.e(TAG, "同步上传" + json.toString());
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("synchroBookShelf");
		final Map<String, String> map = getParamMap(url, json.toString(), true);
		DebugLog.d(TAG, "同步书架url" + serverPathUrl + url);

		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				serverPathUrl + url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// If ServerNo cannot be read it stays empty, and getErrorMassage ignores
						// an empty code, so a malformed reply only leaves a stack trace.
						String serverNoStr = "";
						try {
							serverNoStr = response.getString("ServerNo");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if ("SN000".equals(serverNoStr)) {
							DebugLog.e(TAG, "同步书架--成功" + response.toString());

						} else {
							getErrorMassage(AppData.getApplicationInstance(),
									serverNoStr);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						String error = "网络错误";
						DebugLog.d(TAG, error + arg0.toString());
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * 分享
	 * 
	 * @param type
	 * @param themeId
	 * @param shareType
	 * @param shareDetialUrl
	 */
	public static void postShareInfo(int type, String themeId, int shareType,
			String shareDetialUrl) {
		// Reports a share only for a logged-in user, since the call is signed with the user's
		// token. success is always sent as 1 and origin carries shareType. If the reply's money
		// field is anything but "0", a toast shows the coins granted; a missing money field ends
		// in the catch with no toast.
		if (!AppData.getClientUser().isLogin()) {
			return;
		}
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("urlPostshareinfo");
		String uploadUrl = serverPathUrl + url;
		JSONObject json = new JSONObject();
		try {
			json.put("success", 1);
			json.put("type", type);
			json.put("origin", shareType);
			json.put("content", shareDetialUrl);
			json.put("themeid", themeId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> map = getParamMap(url, json.toString(), true);

		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				uploadUrl, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("分享--", response.toString());
						try {
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)) {
								DebugLog.e(TAG, "上传分享成功");
								String shareGetMoney = response.getJSONObject(
										"ResultData").getString("money");
								if (!"0".equals(shareGetMoney)) {
									Toast.makeText(
											AppData.getApplicationInstance(),
											"赠送您" + shareGetMoney + "个阅币", Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * 获取订单号
	 * 
	 * @param mPayCallbackInterface
	 * @param rmb
	 */
	public static void getOrderTradeNo(
			final PayCallbackInterface mPayCallbackInterface, final String rmb) {
		// Asks the server for a payment order for the amount rmb, signed as the logged-in user. On
		// success the callback receives the ResultData JSON text, then "￥", then rmb, such as
		// "{...}￥6"; on a parse or network error it receives "". A reply with another ServerNo
		// goes only to getErrorMassage, and the callback is not called.
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("urlgetorderinfo");
		String uploadUrl = serverPathUrl + url;
		JSONObject json = new JSONObject();
		try {
			json.put("pay", rmb);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final Map<String, String> map = getParamMap(url, json.toString(), true);

		JsonObjectPostRequest getRequest = new JsonObjectPostRequest(
				uploadUrl, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("订单号--", response.toString());
						try {
							String ServerNo = response.getString("ServerNo");
							if ("SN000".equals(ServerNo)) {
								JSONObject resultData = response
										.getJSONObject("ResultData");
								mPayCallbackInterface
										.requestCode(resultData.toString()
												+ "￥" + rmb);
							} else {
								DebugLog.e("getOrderTradeNo", "订单生成失败");
								getErrorMassage(
										AppData.getApplicationInstance(),
										ServerNo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mPayCallbackInterface.requestCode("");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mPayCallbackInterface.requestCode("");
					}
				}, map);
		AppData.getRequestQueue().add(getRequest);
	}

	/**
	 * Requests a prepay order for money from the server and, when the reply's result_code is
	 * "SUCCESS", hands it to IWXAPI as a PayReq. Every failure path shows the same "order fetch
	 * failed" toast.
	 */
	public static void wxPay(String money, Context context2) {
		final Context context = context2;
		// The API object is created for each payment, so registerApp has to run before sendReq can
		// use it.
		final IWXAPI api = WXAPIFactory.createWXAPI(context,null );
		api.registerApp("YOUR_WX_APP_ID");
		String serverPathUrl = AppData.getConfig().getUrl("apiindex");
		String url = AppData.getConfig().getUrl("urlpostwxpay");
		String uploadUrl = serverPathUrl + url;
		JSONObject json = new JSONObject();
		try {
			json.put("pay", money);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> map = getParamMap(url, json.toString(), true);
		DebugLog.e("微信", "微信充值--参数" + json.toString());
		JsonObjectPostRequest req = new JsonObjectPostRequest(uploadUrl,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						DebugLog.e("微信", "充值订单——" + json);
						try {
							if (json != null
									&& "SN000".equals(json.getString("ServerNo"))) {
								JSONObject ResultData = json
										.getJSONObject("ResultData");
								String result_code = ResultData
										.getString("result_code");
								if ("SUCCESS".equals(result_code)) {

									// The request is filled from the server's appid, prepay_id and
									// nonce_str, with a local timestamp in seconds and a fixed
									// partner id and package value.
									PayReq request = new PayReq();
									request.appId = ResultData
											.getString("appid");
									request.partnerId = "YOUR_WX_PARTNER_ID";
									request.prepayId = ResultData
											.getString("prepay_id");
									request.nonceStr = ResultData
											.getString("nonce_str");
									request.timeStamp = String
											.valueOf(System
													.currentTimeMillis() / 1000);
									request.packageValue = "Sign=WXPay";
									request.sign = ResultData
											.getString("sign");
									// The sign is recomputed here and replaces the server's sign
									// read above: fields are joined in the key order appid,
									// noncestr, package, partnerid, prepayid, timestamp, the key
									// is appended, and the MD5 result is upper-cased.
									String original = "appid="
											+ request.appId
											+ "&noncestr="
											+ request.nonceStr
											+ "&package=Sign=WXPay&partnerid="
											+ request.partnerId
											+ "&prepayid="
											+ request.prepayId
											+ "&timestamp="
											+ request.timeStamp
											+ "&key=YOUR_WXPAY_API_KEY";
									String md5res = CommonUtil
											.md5Interface(original);
									md5res = md5res.toUpperCase();// 大写
									request.sign = md5res;
									api.sendReq(request);

								} else {
									Toast.makeText(context, "订单获取失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// A non-SN000 reply shows the toast and also passes ServerNo to
								// getErrorMassage, which may send the user to the login screen.
								Toast.makeText(context, "订单获取失败",
										Toast.LENGTH_SHORT).show();
								getErrorMassage(context,
										json.getString("ServerNo"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "订单获取失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.e("wx支付失败—", error.toString());
						Toast.makeText(context, "订单获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}, map);
		AppData.getRequestQueue().add(req);
	}

	/**
	 * Builds index + path + "?" + key=value pairs joined by "&", each value passed through
	 * Uri.encode. For {a="x y", b="1"} the loop yields "?a=x%20y&b=1&" and the last "&" is cut; a
	 * HashMap gives no fixed pair order. An empty map returns "" instead of a bare URL.
	 */
	public static String getWebUrl(String index, String path,
			Map<String, String> map) {
		String urlpath = "?";
		if (map.size() != 0) {

			for (Map.Entry<String, String> entry : map.entrySet()) {
				System.out.println("key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				urlpath += entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
			}
			urlpath = urlpath.substring(0, urlpath.length() - 1);
			return index + path + urlpath;
		}
		return "";
	}

	/**
	 * Turns a server error code into a reaction for the user. SN005, SN006 and SN009 clear the
	 * stored user and can open the login screen; the other listed codes show a toast on the
	 * application context; any unlisted code, including "" or null, does nothing.
	 */
	public static void getErrorMassage(Context context, String errorCode) {
		if ("SN005".equals(errorCode) || "SN006".equals(errorCode)
				|| "SN009".equals(errorCode)) {
			AppData.getClientUser().clearUserInfo();

			// The login screen opens only if the user is no longer marked as logged in after
			// clearUserInfo.
			if (!AppData.getClientUser().isLogin()) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				// 非 Activity 的 context 启动界面需要新任务栈
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		} else if ("SN001".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "请求错误", Toast.LENGTH_SHORT).show();
		} else if ("SN003".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "版本号异常请更新客户端", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN011".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "帐号异常", Toast.LENGTH_SHORT).show();
		} else if ("SN012".equals(errorCode) || "SN027".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "用户不存在", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN013".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "用户名已存在", Toast.LENGTH_SHORT).show();
		} else if ("SN014".equals(errorCode) || "SN026".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "用户名或密码错误", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN015".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "验证码错误", Toast.LENGTH_SHORT).show();
		} else if ("SN028".equals(errorCode)) {
			Toast.makeText(AppData.getApplicationInstance(), "该用户名已经被使用", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN030".equals(errorCode)) {// 暂停登陆接口
			Toast.makeText(AppData.getApplicationInstance(), "此平台登录维护中", Toast.LENGTH_SHORT)
					.show();
		}

	}
}
