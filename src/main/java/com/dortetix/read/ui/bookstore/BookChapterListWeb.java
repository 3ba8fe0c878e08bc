/*
 * Shows a web page whose URL comes from the launching Intent. onCreate runs initData before
 * initView, because the views need the URL, title and BookItem that initData reads. The page can
 * call back into the app through a JavaScriptInterface registered as "JsAndroid", which carries
 * that BookItem. The back key first steps back through the WebView's history; once there is none,
 * the activity finishes with a slide-out animation.
 */
package com.dortetix.read.ui.bookstore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;

public class BookChapterListWeb extends BaseActivity {

    private static final String TAG = "BookChapterListWeb";

    private String mUrl;
    private String title;

    private WebView mWebView;
    private String bookItemString = "";
    private BookItem mBookItem;
    private int mResultCode;
    private String plate_id;
    private String userIDString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_main);
        initData();
        initView();
        onClickView();
    }

    private void initData() {
        // The "url" extra is required: when it is absent, the RuntimeException aborts onCreate
        // before any view is set up. The book itself is read as a Parcelable under "BookItem",
        // which is a different key from the "bookItem" string extra.
        mUrl = getIntent().getStringExtra("url");
        bookItemString = getIntent().getStringExtra("bookItem");
        DebugLog.e("url", mUrl);
        if (mUrl == null) {
            throw new RuntimeException();
        }
        title = getIntent().getStringExtra("title");
        mBookItem = getIntent().getParcelableExtra("BookItem");
    }

    private void initView() {
        LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);// 返回按钮
        LinearLayout mOkButton = (LinearLayout) findViewById(R.id.title_right_tv);
        mOkButton.setVisibility(View.VISIBLE);
        TextView main_top_right = (TextView) findViewById(R.id.main_top_right);
        main_top_right.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // 返回动画
                BookChapterListWeb.this.overridePendingTransition(
                        R.anim.move_left_in, R.anim.move_left_out);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);

        LinearLayout editLinearLay = (LinearLayout) findViewById(R.id.ll_send_container);
        EditText inputEditText = (EditText) findViewById(R.id.et_comment);

        MyWebView myWebView = (MyWebView) findViewById(R.id.myWebView);
        mWebView = myWebView.getWebView();
        // An empty or missing title extra hands the header TextView to MyWebView rather than
        // leaving it blank; otherwise the given title is shown.
        if (TextUtils.isEmpty(title)) {
            myWebView.setTitleView(tvTitle);
        } else {
            tvTitle.setText(title);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport together with overview mode makes the page lay out at its declared width
        // and start zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        JavaScriptInterface jsAndroid = new JavaScriptInterface(this);
        jsAndroid.setBookItem(mBookItem);
        // The interface is added before loadUrl, so the object is already in place for the first
        // page's scripts.
        mWebView.addJavascriptInterface(jsAndroid, "JsAndroid");
        mWebView.loadUrl(mUrl);

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Only the ACTION_DOWN of a back press is handled, so one press moves back one
                // page. Returning false when there is no history lets the key reach onBackPressed.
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
        goBack();
    }

    private void goBack() {
        finish();
        // 返回动画
        overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
    }

}
