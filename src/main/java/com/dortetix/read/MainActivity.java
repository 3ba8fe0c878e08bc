/*
 * Runs the app's main screen: a ViewPager of three fragments (the bookshelf, a web bookstore page
 * and a web community page), with top tab labels, an underline that follows swipes, a shelf menu
 * popup and a double-press exit. onCreate calls initData, initView, initOnClick and initPage in
 * that order, and initView must build fragShelf before any click handler or onBackPressed reads
 * it. The Handler that onStart registers with the client forwards every message to each fragment,
 * and also reloads the avatar for message 393219. An open shelf folder or jiggle mode blocks the
 * tab, search and menu buttons, and the back key clears that state before it exits.
 */
package com.dortetix.read;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.bookshelf.BookShelfFragment;
import com.dortetix.read.bookshelf.FileBrowserActivity;
import com.dortetix.read.bookshelf.util.SpringBoardPage;
import com.dortetix.read.interfac.ShelfInterfaceAmbiguity;
import com.dortetix.read.search.LocalSearchActivity;
import com.dortetix.read.service.BoyiService;
import com.dortetix.read.ui.bookstore.BookstoreMain;
import com.dortetix.read.ui.bookstore.WebPlateMain;
import com.dortetix.read.ui.usercenter.UserInfoActivity;
import com.dortetix.read.ui.usercenter.UserLoginActivity;
import com.dortetix.read.ui.usercenter.UserSettingActivity;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.DisplayUtil;
import com.dortetix.read.util.ScreenShotScreen;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseFragment;
import com.dortetix.read.view.BaseFragmentActivity;
import com.dortetix.read.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torberio.fontsdk.FontCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	private static final String TAG = "MainActivity";

	/**
	 * One day in milliseconds, 24*60*60*1000 = 86,400,000; onCreate only runs the update check
	 * once this much time has passed since the stored timestamp.
	 */
	private static final long UMENG_UPDATA_TIME = 24 * 60 * 60 * 1000;

	/**
	 * Maps each tab to its pager position; the index values must match the order in which initView
	 * adds fragments to mListFragment.
	 */
	public static enum Page {
		bookshelf(0), bookstore(1),bookcircle(2),bookfound(3);
		public int index;

		Page(int index) {
			this.index = index;
		}

		/**
		 * Returns the constant whose index matches, or null for any index outside 0-3;
		 * onPageSelected stores this result straight into mCurPage.
		 */
		public static Page getPage(int index) {
			Page result = null;
			switch (index) {
			case 0:
				result = bookshelf;
				break;
			case 1:
				result = bookstore;
				break;
			case 2:
				result = bookcircle;
				break;
			case 3:
				result = bookfound;
				break;

			default:
				break;
			}
			return result;
		}
	}

	/**
	 * Last page moved to; setPage compares against it so it does not repeat setCurrentItem for the
	 * page already shown.
	 */
	private Page mCurPage = Page.bookshelf;

	private MainViewPageAdapter mAdapter;

	private ImageView titleLayout;
	private ImageView titleLayoutIv2;
	private LinearLayout mainTopMenu;
	private TextView mBookshelfTv;
	private TextView mBookstoreTv;
	private TextView mCircleTv;//书友
	private TextView mFoundTv;
	private LinearLayout mTabLine;
	private ImageView mGiftIb;
	private CircleImageView userPic;
	private ImageView mSearchIb;
	private ViewPager mViewPager;
	private BookShelfFragment fragShelf;
	public Bitmap bitmap;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowExit = null;
	private View exitView = null;
	private List<BaseFragment> mListFragment;
	private float mTextSizeSelected;
	private float mTextSizeDisable;
	private int mColorSelected;
	private int mColorDisable;

	/**
	 * mNowPage is the page the pager last settled on and picks the branch in onPageScrolled;
	 * mWidth1_3 is a third of the screen width, used both as the underline width and as the
	 * distance it moves per page.
	 */
	private int mNowPage;
	private int mWidth1_3;
	/**
	 * Each message goes to every fragment in list order first, so mListFragment must be filled
	 * before the handler gets mail; initView fills it in onCreate, before onStart registers the
	 * handler. For 393219 the avatar is decoded from the camera path plus "avatar_" + user ID +
	 * ".jpg", and a null decode, such as for a missing file, shows the default photo instead.
	 */
	private Handler mCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for(int i=0;i<mListFragment.size();i++)
			mListFragment.get(i).handleMessage(msg);
			// 刷新用户头像
			if(msg.what==393219){
				// This path is only logged; the decode below rebuilds the file name from the
				// directory's absolute path with a "/" separator.
				String path=AppData.getConfig().getCameraPath()+"avatar_"+AppData.getClientUser().getID()+".jpg";
				DebugLog.e(TAG, "修改头像,path= "+path);
				File file = new File(AppData.getConfig().getCameraPath());
				Bitmap bmp=BitmapFactory.decodeFile(file.getAbsolutePath()+"/avatar_"+AppData.getClientUser().getID()+".jpg");
				if(bmp!=null)
					{
					userPic.setImageBitmap(bmp);
					}
				else
					{
					userPic.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_default));
					}

				}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init order matters: initOnClick needs userPic and initPage needs mViewPager, and
		// both are found in initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		DebugLog.d(TAG, "onCreate");

		initData();
		initView();
		initOnClick();
		initPage(mCurPage);
		FontCenter.getInstance().init();// 字体的使用
		// Queues the avatar refresh; it runs through the message queue only after onCreate
		// returns.
		if(AppData.getClientUser().isLogin())
		mCallBack.sendEmptyMessage(393219);
		//检查更新
		SharedPreferences sp=getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		long updatatime=sp.getLong("umeng_updata_notifytime", 0);
		if(System.currentTimeMillis()-updatatime>UMENG_UPDATA_TIME){
			editor.putLong("umeng_updata_notifytime", System.currentTimeMillis());
			editor.commit();
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setSlotId("54357");
			UmengUpdateAgent.forceUpdate(this);
			}
	}

	private void initOnClick() {
		userPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickUserInfo();
			}
		});
	}



	/**
	 * Reads the tab text sizes as pixel dimensions, turns them into sp with DisplayUtil.px2sp, and
	 * loads the selected and disabled colors.
	 */
	private void initData() {
		mTextSizeSelected = getResources().getDimension(
				R.dimen.textsize_main_selected);
		mTextSizeSelected = DisplayUtil.px2sp(this, mTextSizeSelected);
		mTextSizeDisable = getResources().getDimension(
				R.dimen.textsize_main_disable);
		mTextSizeDisable = DisplayUtil.px2sp(this, mTextSizeDisable);
		mColorSelected = getResources().getColor(R.color.white);
		mColorDisable = getResources().getColor(R.color.white_color_disable);
	}

	@SuppressLint("NewApi")
	private void initView() {
		mNowPage = 0;
		mTabLine = (LinearLayout) findViewById(R.id.iv_tapline);
		titleLayout=(ImageView) findViewById(R.id.title_layout);
		titleLayoutIv2=(ImageView) findViewById(R.id.title_layout_image2);
		mainTopMenu = (LinearLayout) findViewById(R.id.main_top_menu);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// For example, a 1080-pixel-wide screen gives 360, which is both the underline width and
		// its step per page.
		mWidth1_3 = outMetrics.widthPixels / 3;
		ViewGroup.LayoutParams params = mTabLine.getLayoutParams();
		params.width = mWidth1_3;
		mTabLine.setLayoutParams(params);
		mBookshelfTv = (TextView) findViewById(R.id.main_top_bookshelf_tv);//书架
		// Each tab click first checks the shelf's first page. If a folder is open or the page is
		// jiggling, the click is ignored. If getPage returns null, the folder check is skipped too
		// and the switch goes ahead.
		mBookshelfTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpringBoardPage currentPage = (SpringBoardPage)fragShelf.getPage(0,false);
				if(currentPage!=null){
				if(fragShelf.mFolderView!=null||currentPage.isJigging())
					return;
				}
				setPage(Page.bookshelf);
			}
		});
		mBookstoreTv = (TextView) findViewById(R.id.main_top_bookstore_tv);//书城
		mBookstoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpringBoardPage currentPage = (SpringBoardPage)fragShelf.getPage(0,false);
				if(currentPage!=null){
				if(fragShelf.mFolderView!=null||currentPage.isJigging())
					return;
				}
				setPage(Page.bookstore);
			}
		});
		mCircleTv = (TextView) findViewById(R.id.main_top_Circle_tv);//书友
		mCircleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpringBoardPage currentPage = (SpringBoardPage)fragShelf.getPage(0,false);
				if(currentPage!=null){
				if(fragShelf.mFolderView!=null||currentPage.isJigging())
					return;
				}
				setPage(Page.bookcircle);
			}
		});
		mSearchIb = (ImageView) findViewById(R.id.main_top_search_tv);
		userPic=(CircleImageView) findViewById(R.id.user_photo_shelf);
		mGiftIb = (ImageView) findViewById(R.id.main_top_gift_tv);
		mSearchIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SpringBoardPage currentPage = (SpringBoardPage)fragShelf.getPage(0,false);
				if(currentPage!=null){
				if(fragShelf.mFolderView!=null||currentPage.isJigging())
					return;
				}
				Intent intent = new Intent(MainActivity.this,
						LocalSearchActivity.class);
				startActivity(intent);
			}

		});
		mGiftIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SpringBoardPage currentPage = (SpringBoardPage)fragShelf.getPage(0,false);
				if(currentPage!=null){
					if(fragShelf.mFolderView!=null||currentPage.isJigging())
						return;
				}
				
				if (popupWindow != null && popupWindow.isShowing()) {
					hidePopuWindow();
				} else {
					showMenuPopupWindow();
				}
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewapger);
		// A limit of 4 covers all three pages, so swiping never destroys and rebuilds any of them.
		mViewPager.setOffscreenPageLimit(4);
		mListFragment = new ArrayList<BaseFragment>();
		fragShelf = new BookShelfFragment();
		// titleLayoutIv2 is only visible while goneImageBg(true) is in effect; tapping it closes
		// the shelf's open folder.
		titleLayoutIv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fragShelf.mFolderView!=null){
					fragShelf.closeFolder();
				}
			}
		});

		//获取毛玻璃图片的回调接口
		ShelfInterfaceAmbiguity blurInterface=new ShelfInterfaceAmbiguity() {

			@Override
			public void makeBitmap(boolean isFromFolder) {
				goneImageBg(isFromFolder);
			}
		};
		fragShelf.setBlurInterface(blurInterface);
		BookstoreMain fragStore = new BookstoreMain();
		// The bookstore URL is made by building the parameter map for the "bookstore" path, with
		// an empty body and the false flag, and then joining it onto the "apiscindex" base with
		// getWebUrl.
		String path =  AppData.getConfig()
				.getUrl("bookstore");
		Map<String, String> param = UpdataNetUtil
				.getWebParamMap(path, "", false);
       String index = UpdataNetUtil
				.getWebUrl(AppData.getConfig().getUrl("apiscindex"),
						path, param);
       fragStore.loadUrl(index);
       DebugLog.e(TAG, "书城="+index);
       WebPlateMain fragCircle = new WebPlateMain();
		 // The community page URL is built the same way, from the "apiscsheqvplate" path.
		 path =    AppData.getConfig().getUrl("apiscsheqvplate");
		 param =    UpdataNetUtil
				.getWebParamMap(path, "", false);

		index = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"),path, param);
		DebugLog.e(TAG, "社区链接="+index);
		fragCircle.loadUrl(index);
		// The order in which fragments are added sets their pager positions, and it must stay in
		// line with Page indexes 0-2.
		mListFragment.add(fragShelf);
		mListFragment.add(fragStore);
		mListFragment.add(fragCircle);
		mAdapter = new MainViewPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					mNowPage = 0;
					break;
				case 1:
					mNowPage = 1;
					break;
				case 2:
					mNowPage = 2;
					break;
				case 3:
					mNowPage = 3;
					break;

				default:
					break;
				}
				DebugLog.e("翻到--", mNowPage + "");

				mCurPage = Page.getPage(arg0);
			}

			// 当页面被滑动（在一个选项卡下滑动变为另外一个页面），此方法被调用
			// args0表示从哪个界面滑动，args1表示滑动的百分比，offSetpixel表示滑动的距离像素。
			@Override
			public void onPageScrolled(int args0, float args1, int offSetpixel) {
				Log.d(TAG, args0 + "," + args1 + "," + offSetpixel);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabLine
						.getLayoutParams();

				if (mNowPage == 0 && args0 == 0) {// 0-1
					params.leftMargin = (int) (0 + mWidth1_3 * args1);// 根据页面滑动百分比计算出偏移距离
				} else if (mNowPage == 0 && args0 == 1) {// 2-0
					params.leftMargin = (int) (mWidth1_3 + mWidth1_3 * args1);
				} else if (mNowPage == 1 && args0 == 0) {// 1-0
					params.leftMargin = (int) (mWidth1_3 + (args1 - 1)
							* mWidth1_3);// 根据页面滑动百分比计算出偏移距离
				} else if (mNowPage == 1 && args0 == 1) {// 1-2
					params.leftMargin = (int) (mWidth1_3 + mWidth1_3 * args1);

				} else if (mNowPage == 2 && args0 == 0) {// 2-1
					params.leftMargin = (int) (mWidth1_3 + (args1 - 1)
							* mWidth1_3);// 根据页面滑动百分比计算出偏移距离
				} else if (mNowPage == 2 && args0 == 1) {// 2-2
					params.leftMargin = (int) (mWidth1_3 + mWidth1_3 * args1);
				}else if (mNowPage == 2 && args0 == 2) {// 2-3
					params.leftMargin = (int) (mWidth1_3 * 2 + mWidth1_3 * args1);
				}else if (mNowPage == 3 && args0 == 0) {// 3-2
					params.leftMargin = (int) (mWidth1_3 * 2 + (args1 - 1)
							* mWidth1_3);// 根据页面滑动百分比计算出偏移距离
				}else if (mNowPage == 3 && args0 == 2) {// 3-3
					params.leftMargin = (int) (mWidth1_3 * 2 + mWidth1_3 * args1);
				}

				mTabLine.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}


	/**
	 * A logged-out user gets the login screen. A logged-in user gets a profile URL whose body is
	 * {"userGuid": id, "userType": 1}, built with the true flag. If the JSON put fails, no screen
	 * opens.
	 */
	private void onClickUserInfo() {
		if (!AppData.getClientUser().isLogin()) {
			Intent intent = new Intent(this,UserLoginActivity.class);
			intent.putExtra("title", "登录");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,UserInfoActivity.class);
			String path = AppData.getConfig().getUrl("urlscuserindex");
			JSONObject jo = new JSONObject();
			try {
				jo.put("userGuid", AppData.getClientUser().getID());
				jo.put("userType", 1);
				Map<String, String> param = UpdataNetUtil.getWebParamMap(path,
						jo.toString(), true);
				String httpurl = UpdataNetUtil.getWebUrl(
						AppData.getConfig().getUrl("apiscindex"),
						path, param);
				intent.putExtra("url", httpurl);
				intent.putExtra("title", "个人中心");
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public int getTopMenuHight() {
		return ScreenShotScreen.getMainBodyHight(this, mainTopMenu);
	}


	/**
	 * true shows a blurred screenshot behind the header. It captures and blurs only while bitmap
	 * is null, and after that reuses the same bitmap on later calls. false hides both header
	 * views.
	 */
	@SuppressLint("NewApi")
	public void goneImageBg(boolean visible){
		if(visible) {
			
			if(bitmap==null){
				bitmap=ScreenShotScreen.takeScreenShot(this,titleLayout,ScreenShotScreen.FROM_SHELF_ACTIVITY);
				bitmap=ScreenShotScreen.blurBitmap(bitmap, this);
			}
			
			titleLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
			titleLayout.setVisibility(View.VISIBLE);
			titleLayoutIv2.setVisibility(View.VISIBLE);
		}
		else{
			titleLayout.setVisibility(View.GONE);
			titleLayoutIv2.setVisibility(View.GONE);
		}
	}

	/**
	 * setCurrentItem triggers onPageSelected, and mCurPage is then set here as well, so it is
	 * right even when the pager was already on that item.
	 */
	private void initPage(Page page) {
		mViewPager.setCurrentItem(page.index);
		mViewPager.requestFocus();
		mCurPage = page;
	}

	public void setPage(Page page) {
		if (mCurPage != page) {
			initPage(page);
		}
	}

	private void hidePopuWindow() {
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}

	public View menuPopup;
	/**
	 * The popup is created once and reused. It is full screen and focusable, and the empty
	 * BitmapDrawable background lets outside touches and the back key dismiss it.
	 */
	protected void showMenuPopupWindow() {
		if (popupWindow == null) {
			View v = getMenuPopupView();
			popupWindow = new PopupWindow(v,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}

	/**
	 * The layout is inflated only once, but the listeners are set again on each call. Import books
	 * opens the file browser, sync sends the shelf-upload broadcast, and settings opens the
	 * settings screen. A tap on the backdrop dismisses the menu.
	 */
	private View getMenuPopupView() {
		if(menuPopup==null)
			menuPopup = LayoutInflater.from(this).inflate(
					R.layout.xwshelf_spinner_menu, null);

		//书架设置弹出窗的三个分类
		//导入书籍
		LinearLayout intoBookLayout = (LinearLayout) menuPopup
				.findViewById(R.id.enter_bookstore);
		intoBookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,FileBrowserActivity.class);
				// Request code 258; onActivityResult only logs the codes it gets.
				startActivityForResult(intent,
						258);
				hidePopuWindow();
			}
		});

        //同步服务器的书架
		LinearLayout mannagerBook = (LinearLayout) menuPopup
				.findViewById(R.id.manager_book);
		mannagerBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e(TAG,"同步书架");
				Toast.makeText(MainActivity.this,"开始后台同步，无需理会", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(BroadcastReceiverAction.upDataServerShelf);
				sendBroadcast(intent);

				hidePopuWindow();
			}
		});

		//应用设置
		LinearLayout setting_app = (LinearLayout) menuPopup
				.findViewById(R.id.setting_app);
		setting_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						UserSettingActivity.class);
				startActivity(intent);
				hidePopuWindow();
			}
		});

		//点击事件
		menuPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopuWindow();
			}

		});
		return menuPopup;
	}
	/**
	 * Created once and reused, with a slide animation style and a translucent black background
	 * (alpha 0xb0).
	 */
	private void showPopupWindowExit(){
		if (popupWindowExit == null) {
			popupWindowExit = new PopupWindow(getExitView(),
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindowExit.setFocusable(true);
			popupWindowExit.setTouchable(true);
			popupWindowExit.setAnimationStyle(R.style.exit_pop_anim);
			popupWindowExit.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		}
		popupWindowExit.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}
	private void hidePopupWindowExit(){
		if(popupWindowExit!=null){
			popupWindowExit.dismiss();
		}
	}
	/**
	 * The view is built once. OK dismisses the popup, finishes, tells the analytics agent the
	 * process is ending, and then ends the VM with System.exit(0). Cancel only dismisses.
	 */
	private View getExitView(){
		if(exitView == null){
			exitView = LayoutInflater.from(this).inflate(R.layout.pop_main_exit,null);
			TextView tvOK = (TextView) exitView.findViewById(R.id.pop_exit_ok_tv);
			tvOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopupWindowExit();
					finish();
					MobclickAgent.onKillProcess(AppData
							.getApplicationInstance());
					System.exit(0);
				}
			});
			TextView tvCancel = (TextView) exitView.findViewById(R.id.pop_exit_cancel_tv);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopupWindowExit();
				}
			});
		}
		return exitView;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered again each time the activity starts, so the client posts its updates to this
		// activity's handler.
		AppData.getClient().setCallBackHander(mCallBack);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hands out the prebuilt fragments in mListFragment; the count is the list size, three here.
	 */
	private class MainViewPageAdapter extends FragmentStatePagerAdapter {

		public MainViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int arg0) {
			return mListFragment.get(arg0);
		}

		@Override
		public int getCount() {
			return mListFragment.size();
		}

	}

	/**
	 * A static flag, so it is shared by every instance. It stays true for 2 seconds after the
	 * first back press.
	 */
	private static Boolean isExit = false;

	/**
	 * Back is handled in priority order: close an open folder; else leave jiggle mode (stop
	 * jiggling, redraw, clear the selections, hide the bottom bar); else dismiss the shelf menu;
	 * else treat it as an exit press.
	 */
	@Override
	public void onBackPressed() {
		SpringBoardPage currentPage = (SpringBoardPage)fragShelf.getPage(0,false);

		if (fragShelf.getFolderView()!=null){
			DebugLog.e("onBackPressed","1");
			fragShelf.closeFolder();
		}
		else if(currentPage!=null&&currentPage.isJigging()) {
			DebugLog.e("onBackPressed","2");
			fragShelf.jma.unjiggle();
			currentPage.drawStart(true);
			fragShelf.setAllinfoSeceleNo();
			fragShelf.shelf_bottom_selcele.setVisibility(View.GONE);
		} else if (popupWindow!=null&&popupWindow.isShowing()) {
			DebugLog.e("onBackPressed","3");
			hidePopuWindow();
		} else {
			DebugLog.e("onBackPressed","4");
			exitBy2Click();
		}

	}

	/**
	 * The first press sets the flag and shows a toast, and a Timer clears the flag after 2000 ms
	 * on its own thread. A second press while the flag is set exits. For example, presses at 0 ms
	 * and 1500 ms exit, but at 0 and 2500 ms the second press only shows the toast again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			MobclickAgent
			.onKillProcess(AppData.getApplicationInstance());
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped when the activity is destroyed, not when it stops.
		BoyiService.stopBoyiService(this);
	}

	/**
	 * Only logs the codes in hex; for example, the file browser's 258 is shown as "102". Nothing
	 * is passed to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.d(TAG, "onActivityResult, requestCode:"
				+ Integer.toHexString(requestCode) + ", resultCode:"
				+ Integer.toHexString(resultCode));
	}
}
