/*
 * Shows the user's profile as a web page loaded from the intent's url and lets that page start an
 * avatar change. The page calls native code through the JsAndroid bridge, whose callback opens a
 * popup offering the gallery or the camera. Either choice returns through onActivityResult, which
 * passes the image to the system crop activity and then to setPicToView. That method writes the
 * cropped bitmap to the configured logo file and uploads it through AliyPostUtil. On the
 * upload-success code it posts the new file name to the server and reloads the page.
 */
package com.dortetix.read.ui.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.util.AliyPostUtil;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;
import com.dortetix.read.view.PopupWindows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用户信息界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UserInfoActivity";

	/**
	 * Read from the launching intent; a null or empty title makes the web view supply the page
	 * title instead.
	 */
	private String mUrl;

	private String title;

	private WebView mWebView;

	/**
	 * Only the literal value "comeUser" changes how back navigation finishes.
	 */
	private String comeUser;

	/**
	 * Used as the result code that goBack sets and also as a request code that onActivityResult
	 * handles. It differs from the three request codes below, so the switch can tell them apart.
	 */
	public static final int REFRESH_USER_INFO = 4;// webView 重新刷新

	// 处理js接口回来的消息
	private JavaScriptInterface javaScriptInterface;
	/**
	 * 拍照,相册,裁剪,
	 */
	private static final int REQUEST_GALLERY = 1, REQUEST_TAKE_PHOTO = 2,
			REQUEST_SAVE_PHOTO = 3;
	/**照相文件相关临时存储**/
	private String mTakePhotoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		initData();
		initView();
	}

	/**
	 * Must run before initView, which loads mUrl and reads title.
	 */
	private void initData(){
		mUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		comeUser = getIntent().getStringExtra("comeUser");
	}

	/**
	 * 功能：界面的基本设置
	 */
	private void initView() {

		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		LinearLayout rightTv= (LinearLayout) findViewById(R.id.title_right_tv);
		TextView rightTextTv = (TextView) findViewById(R.id.main_top_right);
		rightTv.setVisibility(View.VISIBLE);
		rightTextTv.setText("编辑");
		rightTextTv.setOnClickListener(this);
		MyWebView myWebView = (MyWebView) findViewById(R.id.myWebView);
		mWebView = myWebView.getWebView();
		// JavaScript must be on for the page to call the JsAndroid bridge.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// Returning true consumes the long press, so the web view's default long-press handling
		// never runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});



		javaScriptInterface = new JavaScriptInterface(this);

		javaScriptInterface.setView(mWebView);

		// 实例化接口
		javaScriptInterface.setCallBack(new UpdataNetUtil.PayCallbackInterface() {
			// The from argument is never read; every bridge call opens the photo popup anchored to
			// the web view.
			@Override
			public void requestCode(String from) {

				PopupWindows pop = new PopupWindows(UserInfoActivity.this, mWebView);
				//相册和拍照按钮
				pop.setOnItemClickListener(new PopupWindows.ItemClickListener() {

					@Override
					public void onPhotoClick() {
						Intent intent = new Intent(Intent.ACTION_PICK, null);

						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, REQUEST_GALLERY);

					}

					//相机的拍照按钮
					@Override
					public void onCameraClick() {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The current millisecond count keeps each capture name distinct.
						mTakePhotoName = "photo" + System.currentTimeMillis()
								+ ".jpg";
						// With EXTRA_OUTPUT set, the camera writes the image to this file, which
						// onActivityResult later finds by the same name.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
								new File(AppData.getConfig().getCameraPath(),
										mTakePhotoName)));// 文件名按时间生成
						startActivityForResult(intent, REQUEST_TAKE_PHOTO);
					}
				});
			}
		});

		// 借口名字叫JsAndroid
		mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");

		mWebView.loadUrl(mUrl);

		if (TextUtils.isEmpty(title)) {
			myWebView.setTitleView(tvTitle);
		} else {
			tvTitle.setText(title);
		}

	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * 功能：返回键
	 */
	private void goBack() {
		// Steps back within the web page only when history exists and the bridge level is 1. The
		// level is then reset to 0, so the next back press leaves the activity unless the page
		// sets the level again.
		if (mWebView.canGoBack() &&javaScriptInterface.getWebBlevel()==1) {// 查看网页是不是可以返回
			mWebView.goBack();// 返回网页
			javaScriptInterface.setWebBlevel(0);
		} else if ("comeUser".equals(comeUser)) {// comeUser判断是否从个人中心进入

			// Returning REFRESH_USER_INFO lets a caller that launched this screen for a result
			// reload its own data.
			Intent intent = new Intent(UserInfoActivity.this,
					UserInfoActivity.class);
			setResult(REFRESH_USER_INFO, intent);
			finish();
			// Called after finish so the left-slide animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);

		} else {// 否则

			finish();
			overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);

		}
	}
	/**
	 * 1，展示相应的画面dialog弹出，
	 * 2，点击截图，
	 * 3，截图发送，等待，完成接口变换
	 * 4，阿里云上传图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_GALLERY://相册选图
				// A cancelled pick returns null data, and nothing further happens.
				if(data != null){
					startPhotoZoom(data.getData());
				}
				break;
			case REQUEST_TAKE_PHOTO://相机拍照完成
				// A cancelled capture leaves no file, so the existence check stops cropping from
				// starting.
				File temp = new File(AppData.getConfig().getCameraPath() + "/" + mTakePhotoName);
				if (temp.exists()) {
					startPhotoZoom(Uri.fromFile(temp));
				}
				break;
			case REQUEST_SAVE_PHOTO://保存图片
				if(data != null){
					setPicToView(data);
				}
				break;
			case REFRESH_USER_INFO:
				// Reloads the page so it shows any changed user data.
				mWebView.reload();// 刷新页面
				break;
			default:
				break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_top_right://编辑
				Intent intent = new Intent(UserInfoActivity.this,UserSettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	/**
	 * 功能：图片裁剪
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop scaled to 100×100. Because return-data is true, the bitmap comes
		// back in the result's "data" extra, where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_SAVE_PHOTO);
	}

	/**
	 * 功能：保存裁剪后的图片并上传
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(photo);

			// One fixed logo path is reused, so each new avatar replaces the previous file.
			File f = new File(AppData.getConfig().getUserLogoPath());

			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
				// Writes the crop as a JPEG at quality 90.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("修改头像失败", Toast.LENGTH_LONG);
				return;
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.e("", "已经保存");
			//发送到阿里云
			AliyPostUtil mAliyPost = AliyPostUtil.getInstance(UserInfoActivity.this);

			// Declared final so the callback can send this exact name to the server as user_img.
			final String onlineFileName = mAliyPost.getAliyPicName(true,0);

			mAliyPost.postFileonAliy(f.getAbsolutePath(), onlineFileName,
					new RequestCallbackInterface() {
						@Override
						public void requestCode(int code) {
							// 393217 moves on to the server update and 393218 shows the failure
							// toast; any other code is ignored.
							switch (code) {
								case 393217:
									DebugLog.e("", "上传成功");
									postUserInfoPic(onlineFileName);
									break;
								case 393218:
									showToast("修改头像失败", Toast.LENGTH_LONG);
									break;
								default:
									break;
							}
						}
					});
		}
	}
	/**
	 *
	 * 功能：上传头像字段
	 */
	public void postUserInfoPic(String onlineFileName){

		JSONObject object = new JSONObject();
		try {
			// The body carries only the uploaded file name, not the image itself.
			object.put("user_img",onlineFileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String indexUrl = AppData.getConfig().getUrl("apiindex");
		String path = AppData.getConfig().getUrl("urlupdatelogo");

		Map<String, String> map = UpdataNetUtil.getParamMap(path,object.toString(),true);
		DebugLog.e("头像参数",map.toString());
		DebugLog.e("请求url",indexUrl + path);
		JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(
				indexUrl + path , new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.e("修改头像：",response.toString());
				try {
					String serverNo = response.getString("ServerNo");
					// Uses the same success rule as the password change: ServerNo "SN000" plus a
					// non-empty ResultData.
					if("SN000".equals(serverNo)&&!TextUtils.isEmpty( response.getString("ResultData"))){
						DebugLog.e("postUserInfoPic", "修改头像成功");
						mWebView.reload();// 刷新页面用于显示头像更新了
						// After reloading, the shell broadcasts 393219 through the shared client
						// so that other listeners can react.
						AppData.getClient().sendCallBackMsg(393219);
					}else{
						DebugLog.e("postUserInfoPic", "修改头像失败");
						UpdataNetUtil.getErrorMassage(UserInfoActivity.this,serverNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are only logged, with no toast shown to the user.
				DebugLog.e("postUserInfoPic", "修改头像失败");
			}
		},map);
		AppData.getRequestQueue().add(jsonObjectRequest);
	}

}
