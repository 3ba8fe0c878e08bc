/*
 * Screen that loads the URL from the url extra into the WebView inside a MyWebView, with
 * JavaScript enabled and a bridge registered under the name JsAndroid. initData reads the extras
 * and must run before initView, which uses the URL, title and book item. The back key first steps
 * back through web history. Only when there is none does the screen close, with a slide animation.
 */
package com.dortetix.read.ui.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.read.R;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;

/**
 * webView
 * */
public class WebInfoActivity extends BaseActivity {
	private static final String TAG = "StoreDetailActivity";
	/**
	 * 请求成功
	 */
	private static final int MSG_SUCCEED = 223 ;
	/**
	 * 请求失败
	 */
	private static final int MSG_FAIL = 334;
	/**
	 * 显示Toast
	 */
	private static final int MSG_SHOW_TOAST = 112;
	private int mResultCode;
	private WebView mWebView;
	private String mUrl;
	private String title;
	//用户GUID
	private String userIDString;
	//记录书籍信息
	private String bookItemString = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		initData();
		initView();
		onClickView();
	}

	private void initData() {
		mUrl = getIntent().getStringExtra("url");
		bookItemString = getIntent().getStringExtra("bookItem");
		DebugLog.e("url",mUrl);
		// A missing url extra aborts creation with an exception, since there would be nothing to
		// load.
		if (mUrl == null) {
			throw new RuntimeException();
		}
		title = getIntent().getStringExtra("title");
		
	}
	private void initView() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.move_left_in,
						R.anim.move_left_out);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		MyWebView  myWeb = (MyWebView) findViewById(R.id.myWebView);
		// 2. 初始化内部控件
		if(TextUtils.isEmpty(title)){
			myWeb.setTitleView(tvTitle);
		}else{
			tvTitle.setText(title);
		}
		
		mWebView = myWeb.getWebView();
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView属性，运行执行js脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
		//底部查看评论病发表评论的容器
		LinearLayout editLinearLay = (LinearLayout) findViewById(R.id.ll_send_container);
		//传输数据容器
		if(TextUtils.isEmpty(bookItemString)){
			javaScriptInterface.setView(mWebView);
			javaScriptInterface.setEditText(editLinearLay);
			mWebView.addJavascriptInterface(javaScriptInterface,"JsAndroid");
		}else{
			DebugLog.e("******************",bookItemString);
			mWebView.addJavascriptInterface(new JavaScriptInterface(this, bookItemString),
					"JsAndroid");
		}
		mWebView.loadUrl(mUrl);
		// 添加WebView事件监听器返回
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// 返回键切换WebView页面
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mWebView.canGoBack()) {
						DebugLog.d(TAG, "onKey, goBack");
						mWebView.goBack();
						result = true;
					}
				}
				return result;
			}
		});
	}


	private void onClickView() {
		
	}


	@Override
	public void onBackPressed() {
		// super is not called: goBack finishes the activity itself and sets the slide-left exit
		// animation.
		goBack();
	}

	/**
	 * 点击后退
	 */
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);

	}
}
