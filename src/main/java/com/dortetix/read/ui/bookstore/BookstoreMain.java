/*
 * Fragment showing a web page with JavaScript enabled and a JavaScriptInterface exposed to the
 * page as JsAndroid. loadUrl stores the url and loads it now only if the WebView exists.
 * onCreateView loads the stored url, so a url given before the view is built is not lost.
 */
package com.dortetix.read.ui.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortetix.read.R;
import com.dortetix.read.view.BaseFragment;
import com.dortetix.read.view.MyWebView;

/**
 * 书城页：网页加 JsAndroid 接口。loadUrl 可在页面建好前调用，建好时再加载
 */
public class BookstoreMain extends BaseFragment {

	private String mUrl;
	private WebView mWebView;

	public void loadUrl(String url) {
		mUrl = url;
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_plate_main, container, false);
		mWebView = ((MyWebView) view.findViewById(R.id.myWebView)).getWebView();
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The wide viewport together with overview mode lets the page use its own viewport width
		// and start zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		JavaScriptInterface jsAndroid = new JavaScriptInterface(getActivity());
		jsAndroid.setView(mWebView);
		mWebView.addJavascriptInterface(jsAndroid, "JsAndroid");
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
		return view;
	}
}
