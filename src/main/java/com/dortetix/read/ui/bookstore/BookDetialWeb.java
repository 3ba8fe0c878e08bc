/*
 * Shows a book detail web page from an Intent URL and lets it start sharing a book. onCreate sets
 * the QQ Zone, WeChat and Sina Weibo share keys; initData then reads the extras, and initView
 * configures the WebView and a JavaScriptInterface exposed as "JsAndroid". When the interface
 * invokes its ShareCallback, the JSON reply's "book" field is Base64-decoded into book JSON,
 * turned into a BookItem by getRequestBookDetail, and passed to postShare, which shows a
 * CustomShareBoard at the bottom of the screen. Share results that come back through
 * onActivityResult are forwarded to UMShareAPI.
 */
package com.dortetix.read.ui.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.share.CustomShareBoard;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetialWeb extends BaseActivity {

    private static final String TAG = "BookDetialWeb";

    private String mUrl;
    private String title;
    private String userIDString;
    private WebView mWebView;
    private String bookItemString = "";
    private String bookTitle;
    private String plate_id;
    private String articleid;
    private int mResultCode;
    private Handler handler = new Handler();
    public CustomShareBoard shareBoard;
    private JavaScriptInterface jsAndroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_main);
        // 友盟初始化
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // The platform keys are set before the views and the share board are built, so they are in
        // place before any share can start.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
                "YOUR_SINA_APP_SECRET");
        initData();
        initView();
        onClickView();
        DebugLog.e("thread", Thread.currentThread().getName() + "+++1");

    }

    private void initData() {
        mUrl = getIntent().getStringExtra("url");
        bookItemString = getIntent().getStringExtra("bookItem");
        articleid = getIntent().getStringExtra("articleid");
        DebugLog.e("url", mUrl);
        // A missing "url" extra aborts onCreate here; the other extras may be null.
        if (mUrl == null) {
            throw new RuntimeException();
        }
        title = getIntent().getStringExtra("title");
        plate_id = getIntent().getStringExtra("plate_id");

    }

    private void initView() {
        LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);// 返回按钮
        LinearLayout okButton = (LinearLayout) findViewById(R.id.title_right_tv);
        okButton.setVisibility(View.VISIBLE);
        TextView main_top_right = (TextView) findViewById(R.id.main_top_right);
        main_top_right.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // 返回动画
                BookDetialWeb.this.overridePendingTransition(R.anim.move_left_in,
                        R.anim.move_left_out);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);

        LinearLayout editLinearLay = (LinearLayout) findViewById(R.id.ll_send_container);

        MyWebView myWebView = (MyWebView) findViewById(R.id.myWebView);
        mWebView = myWebView.getWebView();
        // 禁用长按
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        if (TextUtils.isEmpty(title)) {
            myWebView.setTitleView(tvTitle);
        } else {
            tvTitle.setText(title);
        }
        DebugLog.e("书籍名字", "mWebView.getTitle()=" + bookTitle);
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        jsAndroid = new JavaScriptInterface(this);

        // With no "bookItem" string extra, the interface also gets the plate id, the WebView and
        // the ll_send_container layout; with one, it is registered without them. In both cases it
        // is added before loadUrl.
        if (TextUtils.isEmpty(bookItemString)) {

            jsAndroid.setPlate_id(plate_id);
            jsAndroid.setView(mWebView);
            jsAndroid.setEditText(editLinearLay);
            mWebView.addJavascriptInterface(jsAndroid, "JsAndroid");
        } else {// 传来的是bookItemString数据
            DebugLog.e("******************", bookItemString);

            mWebView.addJavascriptInterface(jsAndroid, "JsAndroid");

        }

        // These setters run after registration, but they act on the same object the page is bound
        // to, so they apply to the page's later calls.
        jsAndroid.setArticleid(articleid);
        jsAndroid.setShareCallBack(new UpdataNetUtil.ShareCallback() {
            @Override
            public void requestCode(String result) {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    DebugLog.e("分享回调-", result);

                    // 对返回的书籍信息进行解码
                    byte[] bookTemp = Base64.decode(jsonobject.getString("book"),
                            Base64.DEFAULT);
                    // The decoded bytes become text through the platform's default charset.
                    String book = new String(bookTemp);
                    DebugLog.e("分享回调-", book);
                    // 对返回的数据进行封装
                    BookItem bookItem = getRequestBookDetail(book);
                    DebugLog.e("分享—", bookItem.detailUrl + "详情——" + bookItem.name);
                    // getRequestBookDetail reads "url" last, so a null detailUrl here means an
                    // earlier key was missing or had the wrong type, and nothing is shared.
                    if (bookItem.detailUrl == null) {
                        return; // 书籍信息不全（缺字段），不分享
                    }
                    String detialUrl = bookItem.detailUrl;
                    if (!bookItem.detailUrl.startsWith("http://") && !bookItem.detailUrl.startsWith("https://")) {
                        detialUrl = "http://" + detialUrl;
                    }

                    // Share type 1, with the detail URL, cover, description, book id (the int
                    // onlineID turned into text by + "") and the book name as title.
                    postShare(
                            1,
                            detialUrl,
                            bookItem.coverUrl,
                            bookItem.description,
                            bookItem.onlineID + "",
                            bookItem.name);

                } catch (JSONException e) {
                    // A reply that is not JSON or has no "book" field ends here with only a stack
                    // trace, and no share board appears.
                    e.printStackTrace();
                }

            }
        }
                );
        mWebView.loadUrl(mUrl);
        bookTitle = mWebView.getTitle();

    }

    private void postShare(int shareType, String url, String image_url,
                             String text, String bookID, String title) {
        // The board is created on the first share and reused afterwards; its content is
        // overwritten each time before it is shown.
        if (shareBoard == null) {
            shareBoard = new CustomShareBoard(BookDetialWeb.this);
        }
        DebugLog.e("设置分享所需参数：", "分享内容的类型----" + shareType + "，分享url__" + url
                + "，分享内容——" + text + "，分享的id---" + bookID);
        // 设置分享内容
        shareBoard.setShareContent(shareType, url, image_url, text, bookID,
                title);
        // Anchored to the window's decor view at the bottom with no offset; the Handler is set
        // after the board is shown.
        shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
                0);
        shareBoard.sethandler(handler);

    }

    private void onClickView() {

    }

    /**
     * Fills a new BookItem key by key. getInt and getString throw on a missing or unconvertible
     * key, and the catch then returns the item holding only the keys read so far. For example, a
     * reply without "counts" keeps name, author, description and status, but leaves chapterTotal,
     * coverUrl and detailUrl as new BookItem() set them.
     */
    public BookItem getRequestBookDetail(String resultData) {

        BookItem bookItem = new BookItem();
        try {
            JSONObject jsonobject = new JSONObject(resultData);

            bookItem.onlineID = jsonobject.getInt("articleid");
            bookItem.name = jsonobject.getString("title");
            bookItem.author = jsonobject.getString("author");
            bookItem.description = jsonobject.getString("description");
            bookItem.status = jsonobject.getInt("status");
            bookItem.chapterTotal = jsonobject.getInt("counts");
            bookItem.coverUrl = jsonobject.getString("image");
            bookItem.detailUrl = jsonobject.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookItem;

    }

    /**
     * 分享回调监听器
     */
    public UMShareListener listener = new UMShareListener() {

        // Each of the three callbacks only logs the outcome: success, failure or cancel.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            DebugLog.e("UMShareListener", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            DebugLog.e("UMShareListener", "分享失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            DebugLog.e("UMShareListener", "分享取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the share SDK can complete a share whose result comes back through another
        // app's activity.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(BookDetialWeb.this).onActivityResult(requestCode,
                resultCode, data);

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
