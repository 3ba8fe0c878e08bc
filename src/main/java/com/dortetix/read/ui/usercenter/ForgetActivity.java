/*
 * Registers a new user by phone number, nickname, password and SMS code, then opens the user
 * center. The code button checks the number, starts a 60-second countdown that locks the button,
 * and asks the server for a code; a successful reply registers SmsContent on the SMS provider. The
 * register button checks nickname, code and password locally, transforms the code with
 * CommonUtil.md5Interface and calls UpdataNetUtil.registerUser with a callback. On success the
 * callback writes back the local shelf captured before the call, broadcasts shelf refreshes,
 * records a sync time and starts UserInfoActivity with a URL built by UpdataNetUtil.
 */
package com.dortetix.read.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.CommonUtil;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "ForgetActivity";
	private Button pAuthcodeBt;
	private EditText mPhoneNumEt;
	private EditText mAuthCodeEt;
	private EditText mPasswordEt,user_nidmame;
	private Boolean mIsModify = false;
	private SmsContent content; // 短信数据库监听
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_activity);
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
        // eight more digits, e.g. 15912345678 is 159 plus 12345678.
        String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|17[0-9]|14[0-9])\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(strPhoneNum);
        return m.matches();
    }
	/**
	 * 验证用户昵称只含字母、数字、下划线和汉字
	 * @param name
	 * @return
	 */
	public boolean isValidNickName(String name){
        // Needs at least one character, each an ASCII letter, digit, underscore or a CJK ideograph
        // from U+4E00 to U+9FA5; so a_b中 passes while a-b or a b fails.
        String regExp = "^[a-zA-Z_0-9\u4E00-\u9FA5]+$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(name);
        return m.matches();
    }
	/**
	 * 计算字符串长度，中文占两个字符
	 * @param value
	 * @return
	 */
	public static int getStrLength(String value) {
		// Weights each char: 2 for a CJK ideograph in U+4E00 to U+9FA5, 1 for anything else, e.g.
		// ab中 gives 1 + 1 + 2 = 4.
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		// Walks UTF-16 chars one at a time, so a character outside the Basic Multilingual Plane
		// counts as two chars of weight 1 each.
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}
	private void initView() {
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);

		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.top_title_tv);
		title_tv.setText("注册");
		findViewById(R.id.main_top_right).setVisibility(View.GONE);
		mPhoneNumEt = (EditText) findViewById(R.id.phone_number_et);
		mAuthCodeEt = (EditText) findViewById(R.id.phone_authcode_et);
		mPasswordEt = (EditText) findViewById(R.id.phone_password_et);
		user_nidmame=(EditText) findViewById(R.id.user_nidmame);
		pAuthcodeBt = (Button) findViewById(R.id.phone_authcode_bt);
		Button registerBt = (Button) findViewById(R.id.regiter_user_bt);
		// 60000 ms total with 1000 ms steps gives about sixty onTick calls that show the whole
		// seconds left on the button.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		pAuthcodeBt.setOnClickListener(this);
		registerBt.setOnClickListener(this);
		// Typing stops at sixteen chars; with the six-char minimum in getRequestBind, accepted
		// passwords are 6 to 16 chars after trimming.
		mPasswordEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});//限制密码长度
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
				// so 12345678901 passes this step but fails there.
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
			getRequestBind();
			break;
		default:
			break;
		}
	}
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
				// the full minute even if the request fails.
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
							// in the catch with the failure toast.
							String status = response.getString("ServerNo");
							if ("SN000".equals(status)) {
								if (!TextUtils.isEmpty(response.getString("ResultData"))) {
									// Reached only for SN000 with a non-empty ResultData; true
									// also reports changes under sub-URIs of the SMS provider.
									getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);//注册短信变化监听
								}
							} else {
								UpdataNetUtil.getErrorMassage(ForgetActivity.this, status);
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
	 * 注册用户
	 */
	private void getRequestBind() {
		// Only emptiness of the trimmed number is checked here; the checks below run in the order
		// nickname empty, nickname characters, code empty, nickname length, password length, and
		// the first that fails shows its toast.
		String mobile = mPhoneNumEt.getText().toString().trim();
		if(mobile.equals("")){
			showToast("手机号码不能为空", Toast.LENGTH_SHORT);
		}else{
			 String authcode =  mAuthCodeEt.getText().toString().trim();
			 String nidname =  user_nidmame.getText().toString().trim();
			 String password = mPasswordEt.getText().toString().trim();
			if(nidname.equals("")){
				
				showToast("用户昵称不能为空", Toast.LENGTH_SHORT);
			}else if (!isValidNickName(nidname)) {
				showToast("昵称不能含有特殊字符", Toast.LENGTH_SHORT);
			}else if(authcode.equals("")){
				
				showToast("验证码不能为空", Toast.LENGTH_SHORT);
			}else if (getStrLength(nidname) > 14) {//昵称长度最长为14，中文占两个字符
				showToast("昵称太长", Toast.LENGTH_SHORT);
			}else if(password.length() < 6){//密码长度最短为6
				showToast("密码太短", Toast.LENGTH_SHORT);
			}else {
				
				
				 // Only the code is transformed here; the nickname and password are passed as
				 // typed, after trimming.
				 authcode=CommonUtil.md5Interface(authcode);
					// Shown before the asynchronous call; the two handled result codes below hide
					// it.
					showProgressCancel("","", "加载中");
						// Captured before registerUser runs so these shelf rows can be written
						// back once registration succeeds.
						final List<BookItem> list = AppData.getDataHelper().getBookShelfList();//注册前的本地书架
						UpdataNetUtil.registerUser(mobile,nidname, password,authcode, new RequestCallbackInterface() {
							
							@Override
							public void requestCode(int requestCode) {
								// The first code is handled as success and the second as failure;
								// any other code falls through to default and does nothing.
								switch (requestCode) {
								case 393217:
									
									//注册成功跳转到个人中心
									hideProgress();
									showToast("注册成功，进入用户中心", Toast.LENGTH_SHORT);
									
									//发广播更新书架
									AppData.getDataHelper().insertBookList(list);
									DebugLog.e("发广播更新书架", "ok");
									sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
									DebugLog.e("发广播更新server书架", "ok");
									// Stores whole seconds since the epoch as a string, e.g.
									// 1700000000123 ms becomes 1700000000.
									AppData.getClientUser(). setSynchroTime((System.currentTimeMillis()/1000)+"");
									//更新server书架
									AppData.getApplicationInstance().sendBroadcast(new Intent(BroadcastReceiverAction.upDataServerShelf));
									
									//进入个人中心
									Intent intent =new Intent(ForgetActivity.this,UserInfoActivity.class);
									
									
									String path = AppData.getConfig().getUrl("urlscuserindex");
									JSONObject obj = new JSONObject();
									try {
										// Reads the user ID from AppData.getClientUser() at this
										// point and sends it with userType 1 to build the
										// user-center URL.
										obj.put("userGuid", AppData.getClientUser().getID());
										obj.put("userType", 1);
										Map<String,String> map =UpdataNetUtil.getWebParamMap(path, obj.toString(), true);
										String url = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), path, map);
										intent.putExtra("url", url);
										intent.putExtra("title", "个人中心");
										// startActivity and finish run only if building the JSON
										// succeeds; on JSONException the screen stays open with
										// the progress already hidden.
										startActivity(intent);
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									break;
								case 393218:
									hideProgress();
									showToast("注册失败", Toast.LENGTH_SHORT);
									break;
								

								default:
									break;
								}
							}
						});	
			}
		}
	
	}
	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus can return null when no view has focus, and the keyboard is hidden
		// through the focused view's window token.
		if(getCurrentFocus() != null ){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
		finish();
		// Called right after finish so the closing uses the left-move animations instead of the
		// default transition.
		this.overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint({ "ResourceAsColor", "NewApi" })
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button after the countdown so a new code can be requested; unlike the
			// password screen, the text color is left as it is.
			pAuthcodeBt.setText("重新验证");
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
