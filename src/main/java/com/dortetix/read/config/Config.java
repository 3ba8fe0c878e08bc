/*
 * Central app settings built once from a Context: the constructor runs init, which opens the
 * private "config" preferences, picks the storage roots, fills the URL table from string
 * resources, loads saved flags, and creates the ReadConfig and DeviceInfo objects. After that,
 * callers look up server addresses with getUrl, passing one of the URL_ or YY_ constants; each
 * constant equals a key that loadUrl stores. The path helpers build cache and content file names
 * under those roots and create the parent folder when it is missing. The setters write each change
 * straight back to the same preferences with commit, so the next Config built reads the new value.
 */
package com.dortetix.read.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.util.DebugLog;

import java.io.File;
import java.util.HashMap;

public class Config 
{	
	/**
	 * Log tag passed to DebugLog by the constructor.
	 */
	private static final String TAG = "Config";
	
	public final static int LIST_CHANGE = 1;
	public final static int LIST_CHANGE_SELECT = 2;
	
	/* 用户登录 */
	public static final String URL_ACCOUNT_LOGIN = "account_login";

	/* 创建用户帐号 */
	public static final String URL_ACCOUNT_CREATE = "account_create";
	
	/* 下载更多书籍地址 */
	public static final String URL_DOWNLOAD_MORE = "urldownloadmore";
	
	/* 修改用户信息 */
	public static final String URL_ACCOUNT_MODIFY = "account_modify";
	
	/* 使用帮助地址 */
	public static final String URL_NOTICE = "notice";
	
	/* 下载目录API 地址 */
	public static final String URL_BOOKSTORE = "bookstore";
	
	/* 上传用户头像 ACTION */
	public static final String URL_UPDATE_LOGO = "urlupdatelogo";
	
	/* 充值type */
	public static final String URL_RECHARGE_TYPE = "urlrechargetype";
	
	/* oltersource API 地址(加密) */
	public static final String URL_BOOK_PLATE = "bookplate";
	
	/* oltersource API 地址(未加密) */
	public static final String URL_BOOK_TOPIC = "booktopic";
	
	/* 必游网API*/
	public static final String URL_API_INDEX = "apiindex";
	

	/* 必游网API*/
	public static final String URL_SC_INDEX = "apiscindex";
	
	/* 大神专属API*/
	public static final String URL_SC_USER_INDEX = "urlscuserindex";
	
	/* 大神专属下载API*/
	public static final String URL_SC_DOWNLOAD = "apiscdownload";
	
	/* 希文大神API*/
	public static final String URL_SC_PLATE = "apiscsheqvplate";
	
	/* 点评path */
	public static final String URL_COMMENT_PATH = "urlcommentpath";
	
	/* 添加话题 */
	public static final String URL_ADD_TOPIC = "urladdtopic";
	
	/* 用户登录 */
	public static final String URL_USER_LOGIN = "userlogin";
	
	/* 用户注册 */
	public static final String URL_USER_REGIST = "userRegist";
	
	/* 更新用户支付宝账号信息 */
	public static final String URL_UPDATE_PAYINFO = "updatePayinfo";
	
	/* 支付宝/点卡/话费支付 */
	public static final String URL_WEB_PAY = "webPay";
	
	/* 读取书籍内容链接(加密 ) */
	public static final String URL_CONTENTS = "contents";
	
	/* 书籍内容地址api(未加密) */
	public static final String URL_YISOU_CONTENTS = "yisoucontents";
	
	/* 读取章节内容(加密内容) */
	public static final String URL_CHATPER = "chapter";
	/* 书籍内容地址api(未加密) */
	public static final String URL_YISOU_CHATPER = "yisouchapterurl";
	
	/* 更新用户信息 */
	public static final String URL_UPDATE_USERINFO = "updateUserInfo";
	
	/* 更新阅读进度 */
	public static final String URL_UPDATE_PROGRESS = "updateProgress";
	
	/* 书籍详情 */
	public static final String URL_BOOK_DETAIL = "bookDetail";
	
	/* 读取书籍详情地址（data数据是全网址）*/
	public static final String URL_BOOK_WEB_DETAIL = "urlbookdetailpath";
	
	/* 同步书架地址 */
	public static final String URL_SYNCHRO_SHELF = "synchroBookShelf";
	
	/* 书籍更新地址 */
	public static final String URL_BOOK_UPDATE = "bookUpdate";
	
	/*短信发送通道接口地址*/
	public static final String URL_SMS_PAY = "smsPay";
	
	/*用户验证码短信重发接口 */
	public static final String URL_USER_TELCHECK = "urlusertelcheck";
	
	/*关注用户接口 */
	public static final String URL_USER_ATTENTION = "userAttention";
	
	/*购买记录 */
	public static final String URL_BOOK_BUY_RECOREDS = "bookBuyRecords";
	
	/*充值记录*/
	public static final String URL_RECHARED_RECORDS = "rechargeRecords";
	
	/*发送信息*/
	public static final String URL_MESSAGE_SEND = "messageSend";
	
	/*删除消息记录 */
	public static final String URL_MESSAGE_DELETE = "messageDelete";
	
	/*改变消息类型为已读*/
	public static final String URL_MESSAGE_UPDATE = "messageUpdate";
	
	/*留言信息 */
	public static final String URL_SUGGESTION_SEND = "suggestionSend";
	
	/* 首页必游推荐地址 */
	public static final String URL_BOOK_RECOMMAND = "bookRecommand";
	
	/* 微信支付 */
	public static final String URL_POST_WXPAY = "urlpostwxpay";
	
	/* 修改密码 */
	public static final String URL_API_MODIFYPASSWORD = "usermodifypassword";
	
	/* 用户个人中心 */
	public static final String URL_PATH_USERPAGE = "urlpathuserpage";
	
	/* 阅读页大神简介 */
	public static final String URL_READ_BOOK_INDEX = "urlreadindex";
	
	/* 打赏接口 */
	public static final String URL_DASHANG_PATH = "urldashangpath";
	
	/* 上传书架数据 */
	public static final String URL_UPDATA_SHELF = "updatashelf";
	
	/* 上传更新密码数据 */
	public static final String URL_UPDATA_PATH = "updatapass";
	
	/* 购买章节*/
	public static final String URL_CHAPTER_BUY = "chapterBuy";
	
	/* 关注用户 */
	public static final String URL_ATTENTION_TO = "attentionTo";
	
	/* 取消关注 */
	public static final String URL_ATTENTION_CANCEL = "attentionCancel";
	
	/* 用户粉丝列表 */
	public static final String URL_USER_FANS = "fansList";
	
	/* 关闭关注 */
	public static final String URL_ATTENTION_CLOSE = "attentionClose";
	
	/* 赠送冰点 */
	public static final String URL_GIVE_ICON = "giveIcon";
	
	/* 粉丝书架 */
	public static final String URL_FANS_BOOKS = "fansBooks";
	
	/* 发送验证码 */
	public static final String URL_PHONE_AUTHCODE = "phoneAuthCode";
	
	/* 手机绑定 */
	public static final String URL_PHONE_BIND = "phoneBind";
	
	/* 手机设置密码 */
	public static final String URL_PWD_MODIFY = "pwdModify";
	
	/* 手机端书籍信息同步 */
	public static final String URL_BOOK_SYNC = "bookSync";
	
	/* 更新客户端信息 */
	public static final String URL_UPDATE_CLIENT = "updateClient";
	
	/* 上传分享信息 */
	public static final String URL_POST_SHARE = "urlPostshareinfo";
	
	/* 获取免费支付订单号 */
	public static final String URL_GET_ORDER_NO = "urlgetorderinfo";
	
	/* 搜索 */
	public static final String URL_OURBOOK_SEARCH = "urlOurBookSearch";
	
	/* 搜索 */
	public static final String URL_YS_BOOK_SEARCH = "urlysbooksearch";
	
	/* 图片上传服务器空间常量 */
	public static final String YY_IMAGE_BUCKET_NAME = "yyimagbucketname";
	
	/*上传报错信息*/
	public static final String URL_POST_CONTENT_ERROR = "urlPostContentError";
	
	/*获取热搜关键字*/
	public static final String URL_SEARCH_HOTKEYWIORD = "urlSearchHotKeyWord";
	
	/*提交好评建议*/
	public static final String URL_ADVISE = "advise";
	
	/**
	 * Set to the app's internal files directory. It is the same folder as mLocalContentsFileDir,
	 * and getPageCacheFileDir hands it out unchanged.
	 */
	private String mPageCacheFileDir;			/* 页面缓存的目录 */
	/**
	 * Root under which every book, photo, download and crash path below is built. It is the
	 * external files "cache" folder when one is available, otherwise the internal files folder
	 * plus "/cache".
	 */
	private String mReadCacheRoot;				/* 应用缓存根目录 */
	
	/**
	 * Internal files folder; getLocalContentsFilePath adds "/local" beneath it.
	 */
	private String mLocalContentsFileDir;		/* 本地的目录文件内容文件的目录 */

	/**
	 * Shelf layout flag: loaded from KEY_SHELF_MODE with a default of true, and saved again by
	 * setIsGrid.
	 */
	private boolean mIsGrid;
	/**
	 * Loaded from the "isFirstEnter" preference with a default of true. setFirstEnter updates both
	 * this field and the stored value.
	 */
	private boolean isFirstEnter;
	/* 上次登录用户ID */
	private String mLastUserID;
	/* 上次登录时间 */
	public static final String KEY_LAST_OPEN = "lastOpen";
	/* 上次查询消息提醒的时间 */
	public static final String KEY_LAST_NOTIFY = "lastNotify";
	
	/** 本地保存数据 */
	private SharedPreferences sp;

	/** 保存书架样式 */
	private static final String KEY_SHELF_MODE = "isGrid";

	/** 保存用户ID */
	private static final String KEY_LAST_USERID = "lastUserID";

	/**
	 * Maps each key string to the text of a string resource. loadUrl fills it once during init,
	 * and getUrl only reads from it.
	 */
	private HashMap<String, String> mUrlMap = null;
	
	/** 阅读页面配置 */
	private ReadConfig mReadConfig;
	
	/** 设备信息 */
	private DeviceInfo mDeviceInfo;
	/**
	 * Default for getNumber when no "cacheNumber" value has been stored yet.
	 */
	public final int NUMBER = 3;
	/**
	 * All setup happens inside init, so every getter can be used as soon as the constructor
	 * returns.
	 */
	public Config(Context context)
	{
		boolean ret = init( context);
		if ( !ret )
		{
			DebugLog.d(TAG, "应用程序配置数据未初始化");
		}
	}
	
	private boolean init(Context context)
	{


		// Opened first because loadXmlConfig and every preference getter and setter below read or
		// write this one file.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		mPageCacheFileDir = context.getFilesDir().toString();		
		mLocalContentsFileDir = context.getFilesDir().toString();
		
		// getExternalFilesDir can return null when shared storage is unavailable. In that case the
		// cache root falls back to internal storage, so an internal folder "/x/files" gives a root
		// of "/x/files/cache".
		File f = context.getExternalFilesDir("cache");
		String root = null;
		if ( f == null )
		{
			root = context.getFilesDir().toString();
			root += "/cache";
		}
		else 
		{
			root = f.toString();
		}		
		mReadCacheRoot = root;
	
		// Must run before any getUrl call, because getUrl reads mUrlMap without a null check.
		loadUrl(context);
		
		// Depends on sp being assigned above; it also stamps the current open time.
		loadXmlConfig();

		// Each of these is built once per Config with the same context and later returned by
		// getReadConfig and getDeviveInfo.
		mReadConfig = new ReadConfig(context);
		
		/* 设备相关信息 */
		mDeviceInfo = new DeviceInfo(context);
			
		return true;
	}
	
	/**
	 * 应用配置文件读取
	 */
	private void loadXmlConfig() 
	{	
		// Defaults when nothing has been saved: grid layout on, last user id "0", first entry
		// true.
		this.mIsGrid = this.sp.getBoolean(KEY_SHELF_MODE, true);
		mLastUserID = this.sp.getString(KEY_LAST_USERID, "0");
		isFirstEnter = this.sp.getBoolean("isFirstEnter", true);
		// Stores the current time under KEY_LAST_OPEN every time a Config is built. commit writes
		// synchronously before init moves on.
		SharedPreferences.Editor editor = this.sp.edit();
		editor.putLong(KEY_LAST_OPEN, System.currentTimeMillis());
		editor.commit();
	}
		
	/**
	 * 获取页面缓存的目录
	 * @return
	 */	
	public String getPageCacheFileDir() 
	{
		// Returns the internal files folder as it is; no subfolder is added and nothing is
		// created.
		return mPageCacheFileDir;
	}
	
	/**
	 * 获取本地内容文件的路径
	 * @return 文件地址
	 */
	public String getLocalContentsFilePath(String filepath)
	{
		// Creates the "local" folder if needed but not the file itself. For example, filepath
		// "abc" gives "<files>/local/contents_abc".
		String path = mLocalContentsFileDir + "/local";
		
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		
		path += "/" + "contents_" + filepath;
		return path;
	}
	

	/**
	 * 获取在线文件所在的目录
	 * @return
	 */
	public String getOnlineBookDir(int onlineID)
	{
		// Only builds the path and does not create the folder, unlike the chapter and database
		// helpers. onlineID 12 gives "<root>/book/12", the same folder those helpers use for that
		// id.
		return mReadCacheRoot + "/book/" + onlineID;
	}
	
	public String getCameraPath()
	{
		// Photo folder under the cache root, created on demand; getUserLogoPath uses the same
		// folder.
		String path = mReadCacheRoot + "/photo";
		
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		return path;
	}
	public String getUserLogoPath()
	{
		String path = mReadCacheRoot + "/photo";
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		// Reads the current client user's id on every call, so the file name follows whoever is
		// logged in. An id of 7 gives "<root>/photo/avatar_7.jpg".
		path = path + "/avatar_" + AppData.getClientUser().getID() + ".jpg";
		return path;
	}
	/**
	 * 获取一押网的章节文件
	 * @param gid
	 * @param cid
	 * @return
	 */
	public String getYiSouChapterFilePath(int gid, int cid)
	{
		// The "YS" prefix keeps these folders apart from the plain numeric online book folders.
		// gid 1234 and cid 5 give "<root>/book/YS1234/5.BCP".
		String YSgid = "YS" + gid;
		String path = mReadCacheRoot + "/book/" + YSgid;
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}

		
		path += "/" + cid + ".BCP";
		return path;
	}
	
	/**
	 * 获取在线内容文件全路径名
	 * @param cid
	 * @return
	 */
	public String getOnlineChapterFilePath(int onlineID, int cid)
	{
		// Shares its folder with getOnlineBookDir and getContentDBName for the same id. onlineID
		// 12 and cid 5 give "<root>/book/12/5.BCP", and the folder is created first.
		String path = mReadCacheRoot + "/book/" + onlineID;
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}

		
		path += "/" + cid + ".BCP";
		return path;
	}
	
	
	/**
	 * 获取数据库名称
	 * @param userID
	 * @return
	 */
	public String getDataDBName(String userID)
	{
		// Returns only a file name with no folder. The stored default user id "0" gives
		// "data_0.db".
		return "data_" + userID + ".db";
	}
	
	/**
	 * 获取数据库名称
	 * @param userID
	 * @return
	 */
	public String getSearchDBName(String userID)
	{
		// Same naming scheme as getDataDBName with a different prefix; user id "0" gives
		// "search_0.db".
		return "search_" + userID + ".db";
	}
	
	/**
	 * 获取内容数据库文件
	 * @param onlineID
	 * @return
	 */
	public String getContentDBName(int onlineID)
	{
		
		// Places the database beside that book's chapter files. onlineID 12 gives
		// "<root>/book/12/contents_12.db".
		String path = mReadCacheRoot + "/book/" + onlineID;
		
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		
		path += "/" + "contents_" 
			+ onlineID + ".db";
	
		return path;
	}
	
	/**
	 * 获取章节数据库地址
	 * @param YSgid 以YS为前缀的团书GID，示例YS1234
	 * @return 返回数据库文件路径
	 */
	public String getYSContentDBName(String YSgid)
	{
		// The caller passes an id that already has its prefix. "YS1234" gives
		// "<root>/book/YS1234/contents_YS1234.db", the same folder getYiSouChapterFilePath uses
		// for gid 1234.
		String path = mReadCacheRoot + "/book/" + YSgid;
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		
		path += "/" + "contents_" 
			+ YSgid + ".db";
		
		return path;		
	}
	/**
	 * 获取下载的文件目录，用于同步时生成目录文件
	 * @return
	 */
	public String getDownloadFileDir()
	{
		// Download folder under the cache root, created when missing on each call.
		String path = mReadCacheRoot + "/download";
		File f = new File(path);
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		return path;
	}
	
	/**
	 * 获取App的崩溃日志
	 * @return
	 */
	public String getCrashLogDir()
	{
		// Crash log folder under the cache root, created on demand like the download folder.
		String path = mReadCacheRoot + "/crash";
		File f = new File(path);
		if(!f.exists())
		{
			f.mkdirs();
		}
		return path;
	}
	
	/**
	 * 加载Url地址的数据
	 * @param context
	 */
	private void loadUrl(Context context)
	{
		// A new map is built on each call, and every entry comes from a string resource read with
		// the given context's Resources.
		mUrlMap = new HashMap<String, String>();
		Resources rs = context.getResources();
		String url = null;
		url = rs.getString(R.string.url_update_client);
		String loginurl = rs.getString(R.string.url_login);
		String create = rs.getString(R.string.url_account_create);
		String more = rs.getString(R.string.url_download_more);
		String modify = rs.getString(R.string.url_account_modify);
		String notice = rs.getString(R.string.url_notice);
		String bookstore = rs.getString(R.string.url_bookstore);
		String plate = rs.getString(R.string.url_book_plata);
		String urluser = rs.getString(R.string.user_login_url);
		String contents = rs.getString(R.string.url_contents);
		String yisoucontents = rs.getString(R.string.url_yisou_contents);
		String chapter = rs.getString(R.string.url_chapter);
		String yisouchapter = rs.getString(R.string.url_yisou_chapter);
		String userinfo = rs.getString(R.string.url_update_userinfo);
		String userregist = rs.getString(R.string.url_user_regist);
		String messageupdate = rs.getString(R.string.url_message_update);
		String messageDelete = rs.getString(R.string.url_message_delete);
		String updateProgress = rs.getString(R.string.url_update_progress);
		String bookDetail = rs.getString(R.string.url_book_detail);
		String synchroshelf = rs.getString(R.string.url_synchro_shelf);
		String bookupdate = rs.getString(R.string.url_book_update);
		String booktopic = rs.getString(R.string.url_book_topic);

		String telcheck = rs.getString(R.string.url_user_telcheck);
		String userattention = rs.getString(R.string.url_user_attention);
		String buyRecords = rs.getString(R.string.url_book_buy_records);
		String rechargeRecords = rs.getString(R.string.url_recharge_records);
		String messageSend = rs.getString(R.string.url_message_send);
		String updatePayinfo = rs.getString(R.string.url_update_payinfo);
		String webPay = rs.getString(R.string.url_web_pay);
		String smsPay = rs.getString(R.string.url_sms_pay);
		String suggestionsend = rs.getString(R.string.url_suggestion_send);
		String bookrecommand = rs.getString(R.string.url_book_recommand);
		String apiindex = rs.getString(R.string.url_api_index);
		String wxpay = rs.getString(R.string.url_post_wxpay);
		String modifypass = rs.getString(R.string.url_user_modify_password);
		String pathuserpage = rs.getString(R.string.url_user_page);
		String readbookindex = rs.getString(R.string.url_book_readindex);
		String readbookwebdetailpath = rs.getString(R.string.url_book_webdetail_path);
		String urldashangpath = rs.getString(R.string.url_book_dashang);
		String updatalogo = rs.getString(R.string.url_update_logo);
		String rehargetype = rs.getString(R.string.url_recharge_type);
		String scapiindex = rs.getString(R.string.url_sc_index);
		String scuserindex = rs.getString(R.string.url_sc_user_index);
		String scdownload = rs.getString(R.string.url_sc_download);
		String scplate = rs.getString(R.string.url_sc_plate);
		String commentpath = rs.getString(R.string.url_comment_path);
		String addtoic = rs.getString(R.string.url_add_topic);
		String updatapass = rs.getString(R.string.url_updata_pass);
		String updatashelf = rs.getString(R.string.url_updata_shelf);
		String chapterbuy = rs.getString(R.string.url_chapter_buy);
		String attentionto = rs.getString(R.string.url_attention_to);
		String attentionCancel =rs.getString(R.string.url_attention_cancel); 
		String userfans = rs.getString(R.string.url_user_fans);
		String boe_url_fans_back = rs.getString(R.string.url_fans_back);
		String giveIcon = rs.getString(R.string.url_give_icon);
		String fansBooks = rs.getString(R.string.url_fans_books);
		String phoneAuthCode = rs.getString(R.string.url_phone_authcode);
		String phoneBind = rs.getString(R.string.url_phone_bind);
		String pwdModify = rs.getString(R.string.url_password_modify);
		String bookSync = rs.getString(R.string.url_book_sync);
		String postContentError = rs.getString(R.string.boe_url_post_conver_error);
		String postshareinfo = rs.getString(R.string.boe_url_post_shareinfo);
		String getorderinfo = rs.getString(R.string.boe_url_get_order_no);
		String ourbooksearch = rs.getString(R.string.boe_url_ourbook_search);
		String searchhotkeyword = rs.getString(R.string.boe_url_search_hotkeyword);
		
		String ys_searchData = rs.getString(R.string.boe_url_ys_search);
		String yyImageBucketName = rs.getString(R.string.yy_image_bucket_name);
		String advise = rs.getString(R.string.url_advise);
		// The literal keys here must stay equal to the URL_ and YY_ constants. If one side changes
		// without the other, getUrl returns null for that constant.
		mUrlMap.put("updateClient", url);
		mUrlMap.put("account_login", loginurl);
		mUrlMap.put("account_create", create);
		mUrlMap.put("urldownloadmore", more);
		mUrlMap.put("account_modify", modify);
		mUrlMap.put("notice", notice);
		mUrlMap.put("bookstore", bookstore);
		mUrlMap.put("bookplate", plate);
		
		mUrlMap.put("userlogin", urluser);
		mUrlMap.put("contents", contents);
		mUrlMap.put("yisoucontents", yisoucontents);
		mUrlMap.put("chapter", chapter);
		mUrlMap.put("yisouchapterurl", yisouchapter);
		mUrlMap.put("updateUserInfo", userinfo);
		mUrlMap.put("userRegist", userregist);
		mUrlMap.put("messageUpdate", messageupdate);
		mUrlMap.put("messageDelete", messageDelete);
		mUrlMap.put("updateProgress", updateProgress);
		mUrlMap.put("bookDetail", bookDetail);
		mUrlMap.put("synchroBookShelf", synchroshelf);
		mUrlMap.put("bookUpdate", bookupdate);
		mUrlMap.put("booktopic", booktopic);
		mUrlMap.put("urlusertelcheck", telcheck);
		
		mUrlMap.put("userAttention", userattention);
		mUrlMap.put("bookBuyRecords", buyRecords);
		mUrlMap.put("rechargeRecords", rechargeRecords);
		mUrlMap.put("messageSend", messageSend);
		mUrlMap.put("updatePayinfo", updatePayinfo);
		mUrlMap.put("webPay", webPay);
		mUrlMap.put("suggestionSend", suggestionsend);
		mUrlMap.put("bookRecommand", bookrecommand);
		mUrlMap.put("apiindex", apiindex);
		mUrlMap.put("urlpostwxpay", wxpay);
		
		mUrlMap.put("urlpathuserpage", pathuserpage);
		mUrlMap.put("urlreadindex", readbookindex);
		mUrlMap.put("urlbookdetailpath", readbookwebdetailpath);
		mUrlMap.put("urldashangpath", urldashangpath);
		mUrlMap.put("urlupdatelogo", updatalogo);
		mUrlMap.put("urlrechargetype", rehargetype);
		mUrlMap.put("apiscindex", scapiindex);
		
		mUrlMap.put("urlscuserindex", scuserindex);
		mUrlMap.put("apiscdownload", scdownload);
		mUrlMap.put("apiscsheqvplate", scplate);
		mUrlMap.put("urlcommentpath", commentpath);
		mUrlMap.put("urladdtopic", addtoic);
		mUrlMap.put("updatashelf", updatashelf);
		mUrlMap.put("updatapass", updatapass);
		mUrlMap.put("chapterBuy", chapterbuy);
		mUrlMap.put("attentionTo", attentionto);
		mUrlMap.put("attentionCancel", attentionCancel);
		mUrlMap.put("fansList", userfans);
		// The "attentionClose" key takes its value from the url_fans_back resource.
		mUrlMap.put("attentionClose", boe_url_fans_back);
		mUrlMap.put("giveIcon", giveIcon);
		mUrlMap.put("fansBooks", fansBooks);
		
		mUrlMap.put("phoneAuthCode", phoneAuthCode);
		mUrlMap.put("phoneBind", phoneBind);
		mUrlMap.put("pwdModify", pwdModify);
		mUrlMap.put("bookSync", bookSync);
		mUrlMap.put("usermodifypassword", modifypass); //修改密码 
		mUrlMap.put("smsPay", smsPay); //smsPay 短信充值
		mUrlMap.put("urlPostContentError", postContentError); //上传报错信息 
		mUrlMap.put("urlPostshareinfo", postshareinfo); 
		mUrlMap.put("urlgetorderinfo", getorderinfo); 
		mUrlMap.put("urlOurBookSearch", ourbooksearch); 
		
		mUrlMap.put("urlysbooksearch", ys_searchData); 
		
		mUrlMap.put("yyimagbucketname", yyImageBucketName); 
		mUrlMap.put("urlSearchHotKeyWord", searchhotkeyword); 
		mUrlMap.put("advise", advise); 
		
		
	}
	
	/**
	 * 获取配置的数据
	 * @param key
	 * @return
	 */
	public String getUrl(String key)
	{
		// HashMap.get returns null for any key that loadUrl did not store.
		return mUrlMap.get(key);
	}

	/**
	 * 返回阅读页面配置
	 * @return
	 */
	public ReadConfig getReadConfig() 
	{
		return mReadConfig;
	}
	
	/**
	 * 获取设备信息
	 * @return
	 */
	public DeviceInfo getDeviveInfo()
	{
		return mDeviceInfo;
	}

	/** 
	 * 书架是否为表格形式
	 * @return true-表格 false-线性
	 */
	public boolean isIsGrid() 
	{
		return mIsGrid;
	}

	/**
	 * 设置书架表现形式
	 * @param isGrid true-表格 false-线性
	 */
	public void setIsGrid(boolean isGrid) 
	{
		// Writes to preferences only when the value actually changes; an unchanged value skips the
		// commit.
		if ( mIsGrid != isGrid )
		{
			mIsGrid = isGrid;
			SharedPreferences.Editor editor = this.sp.edit();
			editor.putBoolean(KEY_SHELF_MODE, mIsGrid);
			editor.commit();
		}
	}
	
	/**
	 * 获取上次登录用户的ID
	 * @return
	 */
	public String getLastUserID()
	{
		return mLastUserID;
	}
	/**
	 * 设置上次登录用户的ID
	 * @param userid
	 */
	public void setLastUserID(String userid)
	{
		// Saves the new id under KEY_LAST_USERID, so the next Config reads it back in
		// loadXmlConfig.
		if ( mLastUserID != userid )
		{
			mLastUserID = userid;
			SharedPreferences.Editor editor = this.sp.edit();
			editor.putString(KEY_LAST_USERID, mLastUserID);
			editor.commit();
		}
	}

	/**
	 * 缓存次数
	 * @param number 缓存的次数
	 */
	protected void putNumber(int number) {
		// Stored under "cacheNumber", the key getNumber reads.
		sp.edit().putInt("cacheNumber", number).commit();
	}

	/**
	 * 获取最大缓存的条数
	 * @return 返回最大缓存的条数
	 */
	public int getNumber() {
		// Returns NUMBER (3) until putNumber has stored a value.
		return  sp.getInt("cacheNumber", NUMBER);
	}
	/**
	 * Returns the value loaded at startup or the last value passed to setFirstEnter.
	 */
	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	/**
	 * Updates the in-memory flag and the stored value together, so later reads agree with the next
	 * startup.
	 */
	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
		sp.edit().putBoolean("isFirstEnter",isFirstEnter).commit();
	}
	/**
	 * 更新缓存跟新次数
	 * @param number 缓存的次数
	 */
	public void putUpdataCount(int number) {
		// Stored under "UpdataCount", the key getUpdataCount reads.
		sp.edit().putInt("UpdataCount", number).commit();
	}

	/**
	 * 获取缓存更新的次数
	 * @return 返回缓存更新的次数
	 */
	public int getUpdataCount() {
		// Returns 0 when putUpdataCount has never been called.
		return  sp.getInt("UpdataCount", 0);
	}
}
