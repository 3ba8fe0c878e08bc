/*
 * Holds the current user's account fields and, on every setter call, writes them all back to the
 * user table of that user's own DBDataHelper. The constructor loads only from the helper it is
 * given. setID moves to another uid's database: it carries the account fields over, takes the sync
 * time and recommend flag from the target database, and records the id as the last user in Config.
 * clearUserInfo blanks the account fields, saves them, then moves to the guest id.
 */
package com.dortetix.read.config;

import android.content.ContentValues;
import android.content.Context;

import com.dortetix.read.AppData;
import com.dortetix.read.datebase.DBDataHelper;

/**
 * 当前用户。信息保存在该用户自己的数据库（data_&lt;uid&gt;.db 的 user 表）里，
 * 登录的用户 ID 记在 Config 的 lastUserID，重启后还是这个用户。
 * 未登录时用户 ID 为 "0"（游客），书架在 data_0.db。
 */
public class ClientUser {

	public static final String GUEST_ID = "0";

	private DBDataHelper mHelper;
	private String mID;
	private String mToken = "";
	private String mPassword = "";
	private String mUserName = "";
	private int mUserPlatform;
	private boolean mLogin;
	private String mSynchroTime = "0";
	/**
	 * 是否已做过首次推荐：书架为空时只有它为 true 才显示空书架页。
	 * 本工程没有首次推荐书籍的步骤，所以默认视为已完成。
	 */
	private boolean mRecommand = true;

	/**
	 * 构造时 AppData 还没有保存用户，这里只读传入的数据库
	 */
	public ClientUser(Context context, String uid, DBDataHelper helper) {
		mID = uid;
		mHelper = helper;
		// With no saved row the field defaults stand: empty strings, not logged in, sync time "0"
		// and recommend true.
		ContentValues v = helper.getUserInfo(uid);
		if (v != null) {
			mToken = v.getAsString("token");
			mPassword = v.getAsString("password");
			mUserName = v.getAsString("username");
			mUserPlatform = v.getAsInteger("platform");
			mLogin = v.getAsInteger("login") == 1;
			mSynchroTime = v.getAsString("synchrotime");
			mRecommand = v.getAsInteger("recommand") == 1;
		}
	}

	/**
	 * Every field is written as one full row, because saveUserInfo replaces the existing row for
	 * mID rather than merging into it.
	 */
	private void save() {
		ContentValues v = new ContentValues();
		v.put("token", mToken);
		v.put("password", mPassword);
		v.put("username", mUserName);
		v.put("platform", mUserPlatform);
		v.put("login", mLogin ? 1 : 0);
		v.put("synchrotime", mSynchroTime);
		v.put("recommand", mRecommand ? 1 : 0);
		mHelper.saveUserInfo(mID, v);
	}

	public String getID() {
		return mID;
	}

	/**
	 * 换成另一个用户：以后的数据写到该用户的数据库，书架同步时间和首推标记取该库里保存的；
	 * 并记为上次登录的用户
	 */
	public void setID(String id) {
		// For the same id the reload is skipped, but the save and the lastUserID update below
		// still run.
		if (!id.equals(mID)) {
			DBDataHelper helper = AppData.getUidDataHelper(id);
			ContentValues v = helper.getUserInfo(id);
			// A uid with no saved row starts with sync time "0" and the recommend flag true.
			mSynchroTime = v == null ? "0" : v.getAsString("synchrotime");
			mRecommand = v == null || v.getAsInteger("recommand") == 1;
			mHelper = helper;
			mID = id;
		}
		// This saves into the newly selected database, so the current token, password and name are
		// stored under the new uid as well.
		save();
		AppData.getConfig().setLastUserID(id);
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
		save();
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
		save();
	}

	public void setUserName(String userName) {
		mUserName = userName;
		save();
	}

	public int getUserPlatform() {
		return mUserPlatform;
	}

	public void setUserPlatform(int platform) {
		mUserPlatform = platform;
		save();
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void setLogin(boolean login) {
		mLogin = login;
		save();
	}

	public String getSynchroTime() {
		return mSynchroTime;
	}

	public void setSynchroTime(String synchroTime) {
		mSynchroTime = synchroTime;
		save();
	}

	public boolean isRecommand() {
		return mRecommand;
	}

	public void setRecommand() {
		mRecommand = true;
		save();
	}

	/**
	 * 退出登录：清除帐号信息，回到游客
	 */
	public void clearUserInfo() {
		mToken = "";
		mPassword = "";
		mUserName = "";
		mUserPlatform = 0;
		mLogin = false;
		// Saving before setID writes the cleared fields into the departing user's database; setID
		// then saves them again under GUEST_ID.
		save();
		setID(GUEST_ID);
	}
}
