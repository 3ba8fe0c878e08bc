/*
 * Shows a community board page in a WebView, using the "url", "title" and "plate_id" extras from
 * the launching intent. The title bar's right-hand button opens TopicAddWebActivity to publish on
 * the same plate_id. The page can call into the app through the "JsAndroid" bridge; when it
 * returns share data that way, a bottom share board opens. A receiver registered in onCreate and
 * removed in onDestroy reloads the page on the refresh broadcast, for example after a topic has
 * been published elsewhere. QQ Zone and WeChat share credentials are set with the share SDK at the
 * start of onCreate.
 */
package com.dortetix.read.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.share.CustomShareBoard;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityWebActivity extends BaseActivity{
	private static final String TAG = "CommunityWebActivity";
	private String mUrl;
	private WebView mWebView;
	private TextView tvTitle;
	private LinearLayout editLinearLay;
	private EditText edTextView;
	
	private LinearLayout publishBtn;
	private TextView publishTxtBtn;
	
	/**
	 * Built lazily on the first share and reused for every later share from the page.
	 */
	public CustomShareBoard shareBoard;
	
	private String title;
	private String plate_id;
	private BroadcastReceiver dynamicBroad = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// The filter registered in onCreate names only the refresh action, and this check
			// ignores any other intent that reaches the receiver.
			if(BroadcastReceiverAction.refreshWebView.equals(intent.getAction())){
				mWebView.reload();
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		
		// The platform credentials are set before any view exists, so they are in place before the
		// share board can first be shown.
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");	
		
		// initData comes first because initView uses mUrl, title and plate_id.
		initData();
		initView();
		
		// Registered after initView assigns mWebView, so a reload never hits a null field;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(BroadcastReceiverAction.refreshWebView);
		registerReceiver(dynamicBroad, filter);
		
	}
	
	private void initData() {
		mUrl = getIntent().getStringExtra("url");
		DebugLog.e("url",mUrl);
		// Without a "url" extra, creation fails here with an exception.
		if(mUrl==null) {
			 throw new RuntimeException();
		}
		title = getIntent().getStringExtra("title");
		plate_id = getIntent().getStringExtra("plate_id");
		
	}
	
	
	private void initView() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		
		publishBtn = (LinearLayout) findViewById(R.id.title_right_tv);
		// The shared layout has this right-hand container; it is made visible here to serve as the
		// publish button.
		publishBtn.setVisibility(View.VISIBLE);
		publishTxtBtn = (TextView) findViewById(R.id.main_top_right);
		publishTxtBtn.setVisibility(View.VISIBLE);
		publishTxtBtn.setText("发表");
		publishTxtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The publish URL is built from two configured entries, "apiscindex" as the base
				// and "booktopic" as the page parameter, plus the parameter map that
				// getWebParamMap derives from the latter.
				String indexUrl = AppData.getConfig().getUrl("apiscindex");
				String param = AppData.getConfig().getUrl("booktopic");
				String url = UpdataNetUtil.getWebUrl(indexUrl, param,
						UpdataNetUtil.getWebParamMap(param,"",false));
				
				Intent intent = new Intent(CommunityWebActivity.this,
							TopicAddWebActivity.class);
					// The new activity gets the same plate_id, so the topic is posted to this
					// board; the empty title is passed on as is.
					intent.putExtra("url", url);
					intent.putExtra("plate_id", plate_id);
					intent.putExtra("title", "");
					startActivity(intent);
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the reply container is visible, the keyboard may be open, so it is toggled
				// before the activity closes.
				if(editLinearLay.getVisibility()==View.VISIBLE){
		        	//回复框可见时，切换键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
		        }
				finish();
				overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
			}
		});
		
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		editLinearLay = (LinearLayout) findViewById(R.id.ll_send_container);
		edTextView = (EditText) findViewById(R.id.et_comment);
		

		MyWebView myWeb = (MyWebView) findViewById(R.id.myWebView);
		mWebView = myWeb.getWebView();
		
		// With no title extra, the title view is handed to MyWebView instead of being given fixed
		// text.
		if(TextUtils.isEmpty(title)) {
			myWeb.setTitleView(tvTitle);
		}else {
			tvTitle.setText(title);
		}
		
		WebSettings webSettings = mWebView.getSettings();
		//设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// The bridge receives plate_id, the WebView and the reply container, and it is attached
		// before loadUrl so the first page can call "JsAndroid".
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);
		jsInterface.setPlate_id(plate_id);
		jsInterface.setView(mWebView);
		jsInterface.setEditText(editLinearLay);
		
		mWebView.addJavascriptInterface(jsInterface, "JsAndroid");
		//加载需要显示的网页
		mWebView.loadUrl(mUrl);
		
		jsInterface.setShareCallBack(new UpdataNetUtil.ShareCallback() {
			
			@Override
			public void requestCode(String result) {
				try {
					// For a result such as {"url":"u","content":"c"}, this calls postShare(2, "u",
					// "c", plate_id). If either key is missing, JSONException is thrown, printed,
					// and no board appears.
					JSONObject jsonObject = new JSONObject(result);
					String imgUrl = jsonObject.getString("url");
					String title = jsonObject.getString("content");
					postShare(2, imgUrl, title, plate_id);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private void postShare(int contentID, String imgUrl, String title, String themeid) {
		if (shareBoard == null) {
			shareBoard = new CustomShareBoard(this);
		}
		DebugLog.e("设置分享所需参数：", "分享内容的类型----" + contentID + "，分享url__" + imgUrl + "，分享内容——" + title + "，分享的id---" + themeid);
		shareBoard.setShareContent(contentID, imgUrl, "", title, themeid,"");
		// The board is shown at the bottom of the window's decor view.
		shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shareBoard.sethandler(handler);
	}
	
	/**
	 * Created at construction on the main thread's looper; postShare hands it to the share board.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onBackPressed() {
		// This path finishes directly, without the keyboard toggle that the title back button
		// performs.
		goBack();
	}
	
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result to the share SDK so that a third-party share started from the
		// board can complete.
		UMShareAPI.get(CommunityWebActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(dynamicBroad);
	}

}
