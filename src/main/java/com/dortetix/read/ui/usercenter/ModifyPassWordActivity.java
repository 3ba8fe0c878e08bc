/*
 * Lets a signed-in user change the password. Submitting reads the three text fields and validates
 * them. It then hashes the old and new values and compares the old hash with the one stored on the
 * client user before anything is sent. On a match it posts the platform and both hashes as JSON
 * through the app's shared request queue. A success reply opens the login screen and closes this
 * one; any other server code goes to the shared error-message helper.
 */
package com.dortetix.read.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.android.volley.Response;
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

/**
 * 功能：用户修改密码界面
 */
public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "ModifyPassWordActivity";

	/**
	 * Inputs for the current password, the new password and the repeated new password, in that
	 * order.
	 */
	private EditText oldPassWordEt,mPasswordEt,mPasswordAgainEt;
	private Button pAuthcodeBt;
	private  Boolean  mIsModify = false;

	/**
	 * Each submit overwrites these: first with trimmed input, then with the prefixed text, then
	 * with the hashes that are sent.
	 */
	private String path,oldPassWord,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_password);
		initView();
	}


	/**
	 * Matches only the whole string: a 13, 15 or 18 prefix with a restricted third digit, then
	 * exactly 8 more digits. For example, 13812345678 matches, but 15412345678 fails because 154
	 * is excluded.
	 */
	public boolean isPhoneNumber(String mobiles) {
		final String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 功能：界面的基本设置
	 */
	private void initView() {

		//返回按钮
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView  tv=  (TextView) findViewById(R.id.top_title_tv);
		tv.setText("修改密码");
		findViewById(R.id.main_top_right).setVisibility(View.GONE);
		//旧密码输入框
		oldPassWordEt = (EditText)findViewById(R.id.phone_number_et);

		//新密码输入框
		mPasswordEt =  (EditText)findViewById(R.id.phone_password_et);

		//用二次密码输入框
		mPasswordAgainEt =  (EditText)findViewById(R.id.phone_password_again);

		pAuthcodeBt = (Button) findViewById(R.id.phone_authcode_bt);
		Button regiterUserBt = (Button) findViewById(R.id.regiter_user_bt);
		regiterUserBt.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is routed here; other views fall through the switch.
		switch (v.getId()) {
			case R.id.regiter_user_bt:
				getRequestBind();
				break;
		}
	}

	/**
	 * 功能：用户点击提交时调用此方法
	 */
	private void getRequestBind(){
		// Trimming means leading or trailing spaces are not part of any password.
		oldPassWord = oldPassWordEt.getText().toString().trim();
		password = mPasswordEt.getText().toString().trim();
		String passwordAgain = mPasswordAgainEt.getText().toString().trim();
		if(TextUtils.isEmpty(oldPassWord)||TextUtils.isEmpty(password)
				||TextUtils.isEmpty(passwordAgain)){
			showToast("您填写的信息不完善", Toast.LENGTH_SHORT);
		}
		else
		{
			// Platforms 1 and 2 both prepend the same fixed prefix to all three values. Any other
			// platform keeps the raw text, which then gets hashed directly.
			int platform =  AppData.getClientUser().getUserPlatform();

			switch (platform){
				case 1://默认
					oldPassWord = "www.bookapp.example"+oldPassWord;
					password = "www.bookapp.example"+password;
					passwordAgain = "www.bookapp.example"+passwordAgain;
					break;
				case 2://默认
					oldPassWord = "www.bookapp.example"+oldPassWord;
					password = "www.bookapp.example"+password;
					passwordAgain = "www.bookapp.example"+passwordAgain;
					break;
			}

			// The length rule reads the field again instead of using the prefixed value, so
			// "12345" is rejected even though the prefix makes the string longer.
			if(mPasswordEt.getText().toString().trim().length()<6){
				showToast("密码太短", Toast.LENGTH_SHORT);
			}
			else if(!password.equals(passwordAgain)){
				showToast("两次密码输入不一致", Toast.LENGTH_SHORT);
			}
			else{
				// The client user's stored password must have been produced the same way (prefix,
				// then md5Interface), or this check fails even when the typed password is correct.
				oldPassWord = CommonUtil.md5Interface(oldPassWord);
				password = CommonUtil.md5Interface(password);
				CommonUtil.md5Interface(passwordAgain);
				if(!oldPassWord.equals(AppData.getClientUser().getPassword())){
				
					showToast("密码错误无法修改",Toast.LENGTH_SHORT);
				}
				else{
				JSONObject obj = new JSONObject();
				try {

					// The server receives hashes only, never the typed text.
					obj.put("platform",platform);
					obj.put("oldpwd",oldPassWord);
					obj.put("newpwd",password);
				} catch (JSONException e1) {
					e1.printStackTrace();
					showToast("修改失败", Toast.LENGTH_SHORT);
				}
				// The request goes to the "apiindex" base URL joined with the "usermodifypassword"
				// path; the same path is also passed to getParamMap.
				String indexUrl = AppData.getConfig().getUrl("apiindex");
				path = AppData.getConfig().getUrl("usermodifypassword");
				DebugLog.d(TAG, indexUrl + path);
				Map<String, String> map = UpdataNetUtil.getParamMap(path,obj.toString(),true);
				DebugLog.e("修改密码map",String.valueOf(map.keySet()));
				JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(
						indexUrl + path , new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						DebugLog.e(TAG, "登录--" + response.toString());
						try {
							// Success needs ServerNo "SN000" and a non-empty ResultData. If either
							// key is missing, a JSONException is thrown and a failure toast is
							// shown.
							String serverNo = response.getString("ServerNo");
							if("SN000".equals(serverNo)&&!TextUtils.isEmpty( response.getString("ResultData"))){

								showCenterToast("密码修改成功,请重新登录", Toast.LENGTH_LONG);
								// Since the toast asks the user to log in again, the login screen
								// is started and this screen is finished.
								Intent intent = new Intent(ModifyPassWordActivity.this,UserLoginActivity.class);
								startActivity(intent);
								finish();
							}else{
								UpdataNetUtil.getErrorMassage(ModifyPassWordActivity.this,serverNo);
							}
						} catch (JSONException e) {
							showCenterToast("密码修改失败", Toast.LENGTH_LONG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures show the same message as a bad reply.
						showCenterToast("密码修改失败", Toast.LENGTH_LONG);
					}
				},map);
				AppData.getRequestQueue().add(jsonObjectRequest);

			}
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Back simply closes the screen; there is no page history to unwind.
		goBack();
	}
	private void goBack() {
		finish();
	}

	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}

}
