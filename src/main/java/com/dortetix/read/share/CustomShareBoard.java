/*
 * Popup share panel. Each platform button closes the panel and starts a Umeng ShareAction built
 * from the fields set by setShareContent. The button's index in PLATFORMS plus one is the origin
 * code. On success it shows a toast, reports type, theme id, origin and url to the server, and
 * sends 393217 to the handler; on error it sends 393218, and a cancel only shows a toast. The
 * callbacks read these fields, so setShareContent and sethandler must be called before a share
 * completes.
 */
package com.dortetix.read.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dortetix.read.R;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享面板：选平台后经友盟分享，分享成功向服务器报告（postShareInfo）。
 * 结果以 393217 成功 / 393218 失败发给 sethandler 给的 handler
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private static final String TAG = "CustomShareBoard";
	/** 面板上的平台，上报的 origin 为序号 + 1 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
	/**
	 * Parallel to PLATFORMS: BUTTONS[i] is the view for PLATFORMS[i], so both arrays need the same
	 * length and order. share_qq at index 2 shares to QQ with origin 3.
	 */
	private static final int[] BUTTONS = { R.id.share_weixin, R.id.share_weixin_circle, R.id.share_qq,
			R.id.share_qzone, R.id.share_sina };

	private final Activity mActivity;
	private Handler mHandler;
	private int mShareType;
	private String mUrl;
	private String mImageUrl;
	private String mText;
	private String mThemeId;
	private String mTitle;

	public CustomShareBoard(Activity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.custom_share_board, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mActivity = activity;
		for (int id : BUTTONS) {
			getContentView().findViewById(id).setOnClickListener(this);
		}
		getContentView().findViewById(R.id.share_cancel).setOnClickListener(this);
		setFocusable(true);
		// Focusable and outside-touchable, so a touch outside the panel dismisses it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));
	}

	/**
	 * @param shareType 1 书籍，2 话题
	 * @param themeId 书籍或话题的 id
	 */
	public void setShareContent(int shareType, String url, String imageUrl, String text, String themeId,
			String title) {
		mShareType = shareType;
		mUrl = url;
		mImageUrl = imageUrl;
		mText = text;
		mThemeId = themeId;
		mTitle = title;
	}

	public void sethandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onClick(View v) {
		// The panel is dismissed for every click, so cancel only closes it; a platform button then
		// also starts the share.
		dismiss();
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				share(PLATFORMS[i], i + 1);
			}
		}
	}

	private void share(SHARE_MEDIA platform, final int origin) {
		ShareAction action = new ShareAction(mActivity).setPlatform(platform).withText(mText)
				.withTitle(mTitle).withTargetUrl(mUrl);
		// An image is attached only when an image url was given.
		if (!TextUtils.isEmpty(mImageUrl)) {
			action.withMedia(new UMImage(mActivity, mImageUrl));
		}
		action.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				DebugLog.e(TAG, "分享成功 " + platform);
				Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
				UpdataNetUtil.postShareInfo(mShareType, mThemeId, origin, mUrl);
				mHandler.sendEmptyMessage(393217);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(393218);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT).show();
			}
		}).share();
	}
}
