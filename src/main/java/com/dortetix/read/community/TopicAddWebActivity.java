/*
 * Shows the web page passed in the intent's "url" extra in a WebView with JavaScript enabled. A
 * JavaScriptInterface carrying the intent's plate_id is exposed to the page as "JsAndroid". The
 * title comes from the intent, or, when that is empty, MyWebView fills it in. The back key steps
 * back through the page history while there is any; after that, the activity closes with a slide
 * animation.
 */
package com.dortetix.read.community;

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

public class TopicAddWebActivity extends BaseActivity{
	private static final String TAG = "TopicAddActivity";
	
	private WebView mWebView;
	
	private String	mUrl;
	private String plate_id;
	private String title;
	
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
		DebugLog.e("url", mUrl);
		// Without a url the activity throws during creation.
		if (mUrl == null) {
			throw new RuntimeException();
		}
		
		title = getIntent().getStringExtra("title");
		plate_id = getIntent().getStringExtra("plate_id");
	}
	
	private void initView() {
		LinearLayout ivBack = (LinearLayout)findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
			}
		});
		
		TextView tvTitle = (TextView)findViewById(R.id.top_title_tv);
		MyWebView myWeb = (MyWebView)findViewById(R.id.myWebView);
		mWebView = myWeb.getWebView();
		// An empty title lets MyWebView update the title view itself.
		if (TextUtils.isEmpty(title)) {
			myWeb.setTitleView(tvTitle);
		}else {
			tvTitle.setText(title);
		}
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
		javaScriptInterface.setPlate_id(plate_id);
		javaScriptInterface.setView(mWebView);
		mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
		mWebView.loadUrl(mUrl);
		
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only back-key down events are consumed, and only while the page has history;
				// otherwise the key reaches onBackPressed, which closes the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) { // 表示按返回键
					DebugLog.d(TAG, "onKey, goBack");
					mWebView.goBack(); // 后退
					return true;
				}
				return false;
			}
		});
	}
	
	private void onClickView() {
		
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}
}
