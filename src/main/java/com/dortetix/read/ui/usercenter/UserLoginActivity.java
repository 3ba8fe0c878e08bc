/*
 * Login screen that validates an account and password, lets the user choose one of three channel
 * tabs that set the platform code sent with the request, and submits them through
 * UpdataNetUtil.loginUserWithAccount. initView binds the views and sends their clicks to this
 * activity's onClick, which switches tabs, opens other screens or calls loginUser. On the
 * callback's success code, the shared AppData client user is marked logged in. A personal-center
 * URL is then built from config entries and handed to UserInfoActivity, and this screen closes.
 * Leaving by the back control goes through goBack, which hides the keyboard first.
 */
package com.dortetix.read.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPhoneNumEt;
	private EditText mPasswordEt;
	private Button liginBt;
	//选择的用户渠道
	private int platform = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_activity);
		initView();
	}
	private TextView user_login_navigation1_tv;
	private TextView user_login_navigation2_tv;
	private TextView user_login_navigation3_tv;
	private LinearLayout searchNavigation1;
	private LinearLayout searchNavigation2;
	private LinearLayout user_login_navigation3;
	private void initView() {
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);
		ib_back.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goBack();
						}
					});
		
		TextView titleTv = (TextView) findViewById(R.id.top_title_tv);
		titleTv.setText("登录");
		
		LinearLayout registered = (LinearLayout) findViewById(R.id.title_right_tv);
		registered.setVisibility(View.VISIBLE);
		TextView find_password_tv = (TextView) findViewById(R.id.find_password_tv);
		searchNavigation1 = (LinearLayout) findViewById(R.id.user_login_navigation1);
		searchNavigation2 = (LinearLayout) findViewById(R.id.user_login_navigation2);
		user_login_navigation3 = (LinearLayout) findViewById(R.id.user_login_navigation3);
		user_login_navigation2_tv = (TextView) findViewById(R.id.user_login_navigation2_tv);
		user_login_navigation1_tv = (TextView) findViewById(R.id.user_login_navigation1_tv);
		user_login_navigation3_tv = (TextView) findViewById(R.id.user_login_navigation3_tv);
		
		mPhoneNumEt = (EditText) findViewById(R.id.phone_number_et);
		mPasswordEt = (EditText) findViewById(R.id.phone_password_et);
		liginBt = (Button) findViewById(R.id.login_user_bt);
		ImageView user_login_qq = (ImageView) findViewById(R.id.user_login_qq);
		user_login_qq.setOnClickListener(this);
		registered.setOnClickListener(this);
		find_password_tv.setOnClickListener(this);
		searchNavigation1.setOnClickListener(this);
		searchNavigation2.setOnClickListener(this);
		user_login_navigation3.setOnClickListener(this);
		liginBt.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// In each tab case the chosen tab gets white text and the others gray. Tabs 1 and 2 show
		// their shape drawable only while chosen. Tab 3 keeps its shape drawable while not chosen
		// and turns solid red when chosen.
		switch (v.getId()) {
		case R.id.user_login_navigation1:
			platform = 3;
			searchNavigation1.setBackgroundResource(R.drawable.xw_search_navigation1_shape);
			searchNavigation2.setBackgroundResource(0);
			user_login_navigation3.setBackgroundResource(R.drawable.xw_search_navigation3_shape);
			user_login_navigation1_tv.setTextColor(getResources().getColor(R.color.white));
			user_login_navigation2_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
			user_login_navigation3_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
			break;
		// The third tab sets platform 1 while the first sets 3, so the codes run opposite to the
		// tab order except for the middle tab.
		case R.id.user_login_navigation3:
			 platform = 1;
			searchNavigation1.setBackgroundResource(0);
			searchNavigation2.setBackgroundResource(0);
			user_login_navigation3.setBackgroundColor(getResources().getColor(R.color.boe_search_keyword_red));
			user_login_navigation1_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
			user_login_navigation2_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
			user_login_navigation3_tv.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.user_login_navigation2:
			platform = 2;
			searchNavigation1.setBackgroundResource(0);
			searchNavigation2.setBackgroundResource(R.drawable.xw_search_navigation2_shape);
			user_login_navigation3.setBackgroundResource(R.drawable.xw_search_navigation3_shape);
			user_login_navigation1_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
			user_login_navigation2_tv.setTextColor(getResources().getColor(R.color.white));
			user_login_navigation3_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
			break;
		// Finishing removes the login screen, so backing out of ForgetActivity does not return
		// here, unlike the password screen below.
		case R.id.title_right_tv:
			Intent intent = new Intent(this,ForgetActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.find_password_tv:
			Intent intentWord = new Intent(this,FindPassWordActivity.class);
			startActivity(intentWord);
			break;
		case R.id.login_user_bt:
			// Its only caller passes true for isNeedMd5, and loginUser just forwards the flag to
			// UpdataNetUtil.
			loginUser(true);
			break;
		default:
			break;
		}
	}
	/**
	 * Both fields are trimmed, so input of only spaces counts as empty; an empty field shows a
	 * toast and sends nothing. Otherwise a progress dialog is shown and the login is posted with
	 * the current platform. In the callback, 393217 leads to the logged-in path and 393218 hides
	 * progress and shows a failure toast; any other code does nothing.
	 */
	private void loginUser(final boolean isNeedMd5) {
		String mobile = mPhoneNumEt.getText().toString().trim();
		if (mobile.equals("")) {
			showToast("帐号不能为空", Toast.LENGTH_SHORT);
		} else {
			final String password = mPasswordEt.getText().toString().trim();
			if (password.equals("")) {
				showToast("密码为空", Toast.LENGTH_SHORT);
			} else{
				showProgressCancel("", "", "加载中");
				UpdataNetUtil.loginUserWithAccount(mobile, password,isNeedMd5,platform,
						new RequestCallbackInterface() {
							@Override
							public void requestCode(int code) {
								switch (code) {
								case 393217:
									hideProgress();
									AppData.getClientUser().setLogin(true);
									Intent intent = new Intent(
										UserLoginActivity.this,
										UserInfoActivity.class);
									// Config path of the personal-center page. It is used both to
									// build the parameter map and as the path joined onto the
									// apiscindex base by getWebUrl.
									String path = AppData.getConfig().getUrl(
										"urlscuserindex");
									JSONObject object = new JSONObject();
								try {
									object.put("userGuid", AppData
											.getClientUser().getID());
									object.put("userType", 1);
									Map<String, String> map = UpdataNetUtil
									.getWebParamMap(path,
										object.toString(), true);
									String url = UpdataNetUtil
									.getWebUrl(AppData
											.getConfig()
											.getUrl(
												"apiscindex"),
											path, map);
									// The finished URL and a fixed title go to UserInfoActivity as
									// the url and title extras. This screen then finishes, so back
									// from the personal center does not return to login.
									intent.putExtra("url", url);
									intent.putExtra("title", "个人中心");
									startActivity(intent);
									finish();
									} catch (JSONException e) {
									e.printStackTrace();
								}

									break;
								case 393218:
									hideProgress();
									showToast("登录失败",Toast.LENGTH_SHORT);
									break;
								default:
									break;
								}
							}});
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	/**
	 * 点击后退
	 */
	private void goBack() {
		// getCurrentFocus can be null when no view has focus, so the keyboard is hidden only when
		// a focused view supplies a window token.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);

	}
}
