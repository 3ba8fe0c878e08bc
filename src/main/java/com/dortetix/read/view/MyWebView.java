/*
 * FrameLayout holding one full-size WebView in which page links load in place. Titles reported by
 * the page are copied to an optional TextView.
 */
package com.dortetix.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 装一个 WebView 的容器：链接在本 WebView 内打开，标题可取自网页
 */
public class MyWebView extends FrameLayout {

	private final WebView mWebView;
	private TextView mTitleView;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new WebView(context);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl keeps navigation in this WebView instead of handing
				// the URL elsewhere.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Titles that arrive before setTitleView are dropped; setTitleView later copies
				// the current one.
				if (mTitleView != null) {
					mTitleView.setText(title);
				}
			}
		});
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return mWebView;
	}

	/** 网页标题写进这个 TextView */
	public void setTitleView(TextView titleView) {
		mTitleView = titleView;
		String title = mWebView.getTitle();
		// A null or empty title leaves the TextView's text unchanged.
		if (title != null && title.length() > 0) {
			titleView.setText(title);
		}
	}
}
