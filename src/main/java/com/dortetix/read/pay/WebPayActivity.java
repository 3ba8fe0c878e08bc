/*
 * Shows a payment page in a WebView. The launching intent supplies the page URL and the title for
 * the top bar, and the page runs with JavaScript enabled. The page reports its outcome by calling
 * setPayResult on an object registered under the name "androidjs", and that call turns the code
 * into a toast. The back key first walks back through the WebView's history and only closes the
 * screen when there is nothing left to go back to, while the top-bar arrow closes the screen at
 * once.
 */
package com.dortetix.read.pay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.R;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;

public class WebPayActivity extends BaseActivity {

    private static final String TAG = "WebPayActivity";
    private WebView mWebView;
    private String mTitle;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_pay);
        // initData must run before initView, because initView reads mTitle and loads mUrl.
        initData();
        initView();
    }

    private void initData() {
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        // A missing or empty "url" extra aborts creation with an unchecked exception, so callers
        // must always pass a non-empty URL.
        if (mUrl == null || mUrl.equals("")) {
            throw new RuntimeException();
        }
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.common_top_back_iv);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.common_top_title_tv);
        tvTitle.setText(mTitle);
        MyWebView webView = (MyWebView) findViewById(R.id.pay_webview);
        mWebView = webView.getWebView();
        // JavaScript must be on for the page to reach the bridge added next, and the bridge is
        // added before loadUrl so it is already present when the page first loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(),
                JavaScriptInterface.NAME);

        mWebView.loadUrl(mUrl);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the ACTION_DOWN of the back key is consumed, and only when there is
                // history; returning false otherwise lets the activity's normal back handling
                // finish the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && mWebView.canGoBack()) {
                    DebugLog.d(TAG, "onKey, goBack");
                    mWebView.goBack();
                    DebugLog.d(TAG, "after goBack:" + mWebView.getUrl());
                    result = true;
                }
                return result;
            }
        });
    }

    private class JavaScriptInterface {

        /**
         * 注册到页面中的 JS 接口名称
         */
        public static final String NAME = "androidjs";

        /**
         * Page script calls this with an integer, and any value outside 0 to 2 still gives a toast
         * showing the raw value; for example, 5 gives the unknown-result message ending in 5.
         */
        @JavascriptInterface
        public void setPayResult(int result) {
            // 0-失败，1-成功，2-不提示
            switch (result) {
            case 0:
                showToast("支付失败", Toast.LENGTH_LONG);
                break;
            case 1:
                showToast("支付成功", Toast.LENGTH_LONG);
                break;
            case 2:
                break;
            default:
                showToast("未知的返回结果:" + result, Toast.LENGTH_LONG);
                break;
            }
        }

    }

}
