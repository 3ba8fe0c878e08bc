/*
 * Resets a forgotten password by phone number in two server calls. Tapping the code button checks
 * the number, starts a 60-second countdown that locks that button, and posts the number to the
 * phone-check endpoint; a successful reply registers SmsContent on the SMS provider. Tapping the
 * submit button checks the fields, passes both password entries and the code through
 * CommonUtil.md5Interface, and posts login name, new password and code to the password endpoint,
 * closing the screen on success. onDestroy cancels the countdown and unregisters the observer, so
 * onCreate must build both first.
 */
package com.dortetix.read.ui.usercenter;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.util.CommonUtil;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "FindPassWordActivity";
	private Button pAuthcodeBt;
	private EditText mPhoneNumEt;
	private EditText mAuthCodeEt;
	private EditText mPasswordEt ,mPasswordAgainEt;
	private Boolean mIsModify = false;
	private SmsContent content; // 短信数据库监听
	/**
	 * Built once in initView, started by getRequestAuthCode and cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * Set by getRequestBind; after it runs, password holds the md5Interface result, not the typed
	 * text.
	 */
	private String loginName,password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_password);
		// The Handler is created on the thread running onCreate, so onChange callbacks are posted
		// there; the observer is only registered later, after the server accepts a code request.
		content = new SmsContent(new Handler());
		initView();
		
	}
	/**
	 * 电话验证
	 * @param strPhoneNum
	 * @return
	 */
	public boolean isPhoneNumber(String strPhoneNum){
        // Accepts 11 digits: a three-digit prefix from 13x, 14x, 15x except 154, 17x or 18x, then
        // exactly eight digits, e.g. 13812345678 is 138 plus 12345678.
        String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|17[0-9]|14[0-9])\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(strPhoneNum);
        return m.matches();
    }
	
	/**
	 * Must run after setContentView, because it looks up every view from that layout and points
	 * both action buttons at this activity's onClick.
	 */
	private void initView() {
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);

		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.top_title_tv);
		title_tv.setText("找回密码");
		findViewById(R.id.main_top_right).setVisibility(View.GONE);
		mPhoneNumEt = (EditText) findViewById(R.id.phone_number_et);
		mAuthCodeEt = (EditText) findViewById(R.id.phone_authcode_et);
		mPasswordEt = (EditText) findViewById(R.id.phone_password_et);
		mPasswordAgainEt = (EditText) findViewById(R.id.phone_password_again);
		pAuthcodeBt = (Button) findViewById(R.id.phone_authcode_bt);
		Button registerBt = (Button) findViewById(R.id.regiter_user_bt);
		// 60000 ms total with 1000 ms steps gives about sixty onTick calls, each rewriting the
		// button text with the whole seconds left.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		pAuthcodeBt.setOnClickListener(this);
		registerBt.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they do not update the button after the activity is gone.
		time.cancel();
		getContentResolver().unregisterContentObserver(content);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.phone_authcode_bt:
			// 获取验证码
			if(!TextUtils.isEmpty(mPhoneNumEt.getText().toString())){
				String number = mPhoneNumEt.getText().toString();
				// Only the length is checked here; the prefix pattern runs in getRequestAuthCode,
				// so 12345678901 passes this step but is rejected there.
				if(number.length() == 11){
					getRequestAuthCode();
				}else{
					
					mPhoneNumEt.requestFocus();
					showToast("该手机号码无效，请重新输入", Toast.LENGTH_SHORT);
				}
				
			}else{
				showToast("手机号码不能为空", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.regiter_user_bt:
			// 修改密码
			getRequestBind();
			break;
		default:
			break;
		}
	}
	/**
	 * 验证码验证手机
	 */
	private void getRequestAuthCode() {
		String indexUrl = AppData.getConfig().getUrl("apiindex");
		String path = AppData.getConfig().getUrl("urlusertelcheck");
		String mobile = mPhoneNumEt.getText().toString();
		if(mobile.equals("")){
			showToast("请输入手机号", Toast.LENGTH_SHORT);
		}else{
			if(!isPhoneNumber(mobile)){
				showToast("手机号码不正确", Toast.LENGTH_SHORT);
				DebugLog.e(TAG, "手机号码验证不通过");
			}else{
				// The countdown starts before the request is sent, so the button stays locked for
				// the full minute even if the request then fails.
				time.start();
				JSONObject obj =new JSONObject();
				try {
					obj.put("tel", mobile);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugLog.e("验证手机号：", obj.toString());
				Map<String ,String> map = UpdataNetUtil.getParamMap(path,obj.toString() ,false);
				AppData.getRequestQueue().add(new JsonObjectPostRequest(indexUrl+path, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("updatautilbooks", "" + response.toString());
						try {
							// A reply without ServerNo or ResultData throws JSONException and ends
							// in the catch, which shows the failure toast.
							String status = response.getString("ServerNo");
							if ("SN000".equals(status)) {
								if (!TextUtils.isEmpty(response.getString("ResultData"))) {
									// Reached only for SN000 with a non-empty ResultData; true
									// also reports changes under sub-URIs of the SMS provider.
									getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);//注册短信变化监听
								}
							} else {
								// Any status other than SN000 is handed to
								// UpdataNetUtil.getErrorMassage with this activity as context.
								UpdataNetUtil.getErrorMassage(FindPassWordActivity.this, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("验证码获取失败", Toast.LENGTH_SHORT);
						}
						
					}
					
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("验证码获取失败", Toast.LENGTH_SHORT);
					}
				}, map));
			}			
		}
		
	}
	/**
	 * 更改密码
	 */
	private void getRequestBind() {
		// Only emptiness of the trimmed phone number is checked here; the code must be non-empty
		// and the two password entries must match before anything is sent.
		if(mPhoneNumEt.getText().toString().trim().equals("")){
			showToast("手机号码不能为空", Toast.LENGTH_SHORT);
		}else{
			String authcode =  mAuthCodeEt.getText().toString().trim();
			loginName = mPhoneNumEt.getText().toString().trim();
			password = mPasswordEt.getText().toString().trim();
			String password2 =mPasswordAgainEt.getText().toString().trim();
			if(authcode.equals("")){
				showToast("验证码不能为空", Toast.LENGTH_SHORT);
			}else {
				 // Both entries are transformed before the comparison, so the transformed strings
				 // are compared, and the password field keeps the transformed value for the
				 // request body.
				 password = CommonUtil.md5Interface(password);
				 password2 = CommonUtil.md5Interface(password2);		
				 if(!password.equals(password2)){
					 showToast("两次密码输入不一致", Toast.LENGTH_SHORT);
				 }else{
					 authcode=CommonUtil.md5Interface(authcode);

						JSONObject obj = new JSONObject();
						try {
							obj.put("loginname", loginName);
							obj.put("newpw", password);
							obj.put("code", authcode);
						} catch (JSONException e1) {
							e1.printStackTrace();
							showToast("修改失败", Toast.LENGTH_SHORT);
						}
						String indexUrl = AppData.getConfig().getUrl("apiindex");
						String path = AppData.getConfig().getUrl("updatapass");
						DebugLog.d(TAG,indexUrl+path);
						Map<String, String> map = UpdataNetUtil.getParamMap(
								path, obj.toString(), false);
						DebugLog.e("修改密码map", map.toString());
						AppData.getRequestQueue().add(
								new JsonObjectPostRequest(indexUrl + path,
										new Listener<JSONObject>() {

											@Override
											public void onResponse(
													JSONObject response) {
												DebugLog.e(TAG,"找回密码--" + response.toString());
												try {
													String status = response.getString("ServerNo");
													if ("SN000"
															.equals(status)) {
														// SN000 alone is not enough: an empty ResultData
														// also goes to getErrorMassage, and only a non-empty
														// one shows the success toast and closes the screen.
														if (!TextUtils.isEmpty(response.getString("ResultData"))) {		
															  showCenterToast("密码修改成功,请重新登录", Toast.LENGTH_LONG);
															  finish();
														}else{
															UpdataNetUtil.getErrorMassage(FindPassWordActivity.this,status);
														}
													} else {
														UpdataNetUtil.getErrorMassage(FindPassWordActivity.this,status);
													}
												} catch (JSONException e) {
													 showCenterToast("密码修改失败", Toast.LENGTH_LONG);
												}

											}
										}, new ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												 showCenterToast("密码修改失败", Toast.LENGTH_LONG);
											}
										}, map));
						
						
					}
			 }
		}
	
	}
	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint({ "ResourceAsColor", "NewApi" })
		@Override
		public void onFinish() {// 计时完毕时触发
			pAuthcodeBt.setText("重新验证");
			// Restores the button after the countdown: new text, black color and clickable again.
			pAuthcodeBt.setTextColor(getResources().getColor(R.color.black));
			pAuthcodeBt.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			pAuthcodeBt.setClickable(false);
			// Integer division truncates, so 59400 ms left shows as 59秒.
			pAuthcodeBt.setText(millisUntilFinished / 1000 + "秒");
			
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}



	/**
	 * Registered on the SMS provider after a successful code request and unregistered in
	 * onDestroy; onChange only forwards to the base class.
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;
		public SmsContent(Handler handler) {
			super(handler);
			
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
		}
	}
	 
		
		
}
