/*
 * Shows the url from the intent in a WebView with JavaScript turned on. It exposes a
 * JavaScriptInterface to the page as "JsAndroid", set up with the intent's book, "come" value and
 * payType. Payment goes through two callbacks: one receives an order string and opens
 * WebPayActivity through openPayPage, the other passes an amount to UpdataNetUtil.wxPay. Both the
 * back button and the system back key go through goBack, which steps back through web history
 * before finishing.
 */
package com.dortetix.read.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.ui.bookstore.JavaScriptInterface;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量购买、订阅、充值、支付方式、我的账户等网页。
 * 充值时按 payType：2 取订单号后打开支付页（WebPayActivity），3 微信支付
 */
public class DownloadWebActivity extends BaseActivity {

	private static final String TAG = "DownloadWebActivity";
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		DebugLog.e(TAG, "url=" + url);

		findViewById(R.id.boe_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		MyWebView myWebView = (MyWebView) findViewById(R.id.myWebView);
		mWebView = myWebView.getWebView();
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// With no title extra, the title TextView is handed to MyWebView instead of being given
		// text here.
		if (TextUtils.isEmpty(title)) {
			myWebView.setTitleView(tvTitle);
		} else {
			tvTitle.setText(title);
		}

		JavaScriptInterface jsAndroid = new JavaScriptInterface(this);
		jsAndroid.setView(mWebView);
		jsAndroid.setEditText((LinearLayout) findViewById(R.id.ll_send_container));
		jsAndroid.setBookItem((BookItem) getIntent().getParcelableExtra("BookItem"));
		jsAndroid.setComeBookDetial(getIntent().getStringExtra("come"));
		jsAndroid.setPayType(getIntent().getIntExtra("payType", 0));
		// 订单号：ResultData 的 JSON + "￥" + 金额，空串为取单失败
		jsAndroid.setCallBack(new UpdataNetUtil.PayCallbackInterface() {
			@Override
			public void requestCode(String result) {
				// lastIndexOf splits at the final "￥", so a "￥" inside the JSON part stays there;
				// for example {"a":1}￥30 gives order {"a":1} and money 30.
				int split = result.lastIndexOf("￥");
				// No "￥" at all, including an empty result, means the order request failed.
				if (split < 0) {
					showToast("订单获取失败", Toast.LENGTH_SHORT);
					return;
				}
				openPayPage(result.substring(0, split), result.substring(split + 1));
			}
		});
		jsAndroid.setWxCallBack(new UpdataNetUtil.PayCallbackInterface() {
			@Override
			public void requestCode(String money) {
				UpdataNetUtil.wxPay(money, DownloadWebActivity.this);
			}
		});
		// The interface is registered before loadUrl so it is in place when the page loads.
		mWebView.addJavascriptInterface(jsAndroid, "JsAndroid");
		mWebView.loadUrl(url);
	}

	/** 支付页：订单数据加金额签名后拼在 webPay 地址上 */
	private void openPayPage(String order, String money) {
		try {
			// order must parse as a JSON object; a parse failure shows the same toast as a missing
			// order.
			JSONObject param = new JSONObject(order);
			param.put("pay", money);
			String path = AppData.getConfig().getUrl("webPay");
			// The URL is built from the "apiindex" base, the "webPay" path and parameters made
			// from the order JSON with pay added.
			String url = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiindex"), path,
					UpdataNetUtil.getWebParamMap(path, param.toString(), true));
			Intent intent = new Intent(this, WebPayActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "支付");
			startActivity(intent);
		} catch (JSONException e) {
			showToast("订单获取失败", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// Goes back through web pages first; only when there is no history does the activity
		// close, with the left-slide animation.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
		}
	}
}
