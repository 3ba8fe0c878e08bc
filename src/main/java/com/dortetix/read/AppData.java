/*
 * Sets up the app's shared state once in onCreate and hands it out through static getters.
 * onCreate builds the database manager, config, read client, current user, Volley request queue,
 * font center and crash handler. The database getters ask Config for a name, built from a user id
 * or group id, and open it through the manager with a type constant. All static fields stay null
 * until onCreate has run. alphaAnimation is a separate helper that reveals one view after another
 * view's animation ends.
 */
package com.dortetix.read;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortetix.read.config.ClientUser;
import com.dortetix.read.config.Config;
import com.dortetix.read.datebase.DBContentHelper;
import com.dortetix.read.datebase.DBDataHelper;
import com.dortetix.read.datebase.DBManager;
import com.dortetix.read.datebase.DBSearchHelper;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dortetix.read.util.ImageCacheManager;
import com.torberio.fontsdk.FontCenter;
import com.torberio.fontsdk.bean.Parameter;

public class AppData extends Application {
	private static DBManager db = null;
	private static ReadClient client;
	private static Config config = null;
	private static ClientUser user;
	private static Context mContext;
	public static ImageLoader mImageLoader;

	private static RequestQueue mRequestQueue = null;

	/**
	 * Set partway through onCreate, so getApplicationInstance returns null before that point.
	 */
	private static AppData instacne = null;

	@Override
	public void onCreate() {
		super.onCreate();

		db = new DBManager(getApplicationContext());
		mContext = getApplicationContext();
		config = new Config(getApplicationContext());

		client = new ReadClient();
		// The last user id stored in config decides which data database opens at startup, so the
		// app resumes as that user.
		String userid=config.getLastUserID();
		String name = config.getDataDBName(userid);
		DBDataHelper helper = (DBDataHelper) db.open(
				name, DBManager.TYPE_DATA);
		// The user is built here, so the static helpers that read getClientUser() only work after
		// onCreate has run.
		user = new ClientUser(getApplicationContext(), config.getLastUserID(),helper);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		instacne = this;
		Parameter par = new Parameter();
		FontCenter.initFontCenter(this, "YOUR_FONTCENTER_APP_KEY", par);
		// Downloaded fonts go into the app's internal files directory.
		FontCenter.getInstance().setFolder_font(getFilesDir().getAbsolutePath());
		CrashHandler crashHandler=CrashHandler.getInstance();
		// The crash handler is registered last and writes logs to the directory that config gives.
		crashHandler.init(this, config.getCrashLogDir());
	}

	public static AppData getApplicationInstance(){
		return instacne;
	}
	public static ImageLoader.ImageCache getImageCacheManager() {
		return ImageCacheManager.getInstance(mContext);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Client tasks are deleted before the databases are cleared; Android only calls
		// onTerminate in emulated processes, not on devices.
		client.getTaskManager().delAllTask();
		db.clear();
	}

	public static ImageLoader getImageLoader() {
		ImageLoader.ImageCache imageCache = ImageCacheManager
				.getInstance(mContext);
		// The cache is looked up on every call, but only the first call builds the loader, so
		// later calls return that same loader.
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), imageCache);
		}
		return mImageLoader;
	}

	public static DBDataHelper getDataHelper() {
		// Re-opens by name on every call, so it follows whichever user getClientUser() returns at the
		// time.
		String uid = getClientUser().getID();
		String name = getConfig().getDataDBName(uid);
		return (DBDataHelper) db.open(
				name, DBManager.TYPE_DATA);
	}

	/**
	 * Opens the data database for the given uid, whatever user is current.
	 */
	public static DBDataHelper getUidDataHelper(String uid) {
		String name = getConfig().getDataDBName(uid);
		return (DBDataHelper) db.open(
				name, DBManager.TYPE_DATA);
	}

	public static DBContentHelper getContentHelper(int gid) {
		String name = getConfig().getContentDBName(gid);
		return (DBContentHelper) db.open(
				name, DBManager.TYPE_CONTENT);
	}
	
	public static DBContentHelper getYSContentHelper(int gid) {
		// Prefixes the group id before asking for the name, so gid 12 becomes "YS12" and the
		// database is kept apart from getContentHelper(12).
		String usegid="YS"+gid;
		String name = getConfig().getYSContentDBName(usegid);
		return (DBContentHelper) db.open(
				name, DBManager.TYPE_CONTENT);
	}
	
	
	
	
	
	
	
	/**
	 * Builds the name the same way as getContentHelper, so it closes what that method opened for
	 * this gid.
	 */
	public static void closeDBContent(int gid) {
		String download_name = getConfig().getContentDBName(gid);
		db.close(download_name);
	}

	public static DBSearchHelper getSearchHelper() {
		String uid = getClientUser().getID();
		String name = getConfig().getSearchDBName(uid);
		return (DBSearchHelper) db.open(
				name, DBManager.TYPE_SEARCH);
	}

	public static Config getConfig() {

		return config;

	}

	public static ReadClient getClient() {
		return client;
	}

	public static ClientUser getClientUser() {
		return user;
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * Hides view, plays the popup show animation on animationView, then fades view in; a null
	 * animationView leaves view as it was.
	 */
	public static void alphaAnimation(final View view, final View animationView) {
		if (animationView == null) {
			return;
		}
		view.setVisibility(View.INVISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.popupwindow_animation_show);
		// Fixes the duration at 300 ms, whatever the animation resource sets.
		animation.setDuration(300);
		animation.setFillAfter(true);
		animationView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {


			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (view != null) {

					view.setVisibility(View.VISIBLE);
					view.setFocusable(true);

					// Fades from transparent to opaque over 300 ms and keeps the end state.
					AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(300);
					view.startAnimation(alphaAnimation);
				}
			}
		});
	}

}
