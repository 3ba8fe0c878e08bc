/*
 * Settings screen that shows the combined size of the app's cache, webview and files directories
 * and clears them after a confirm dialog. It also opens feedback and other info screens and logs
 * the user out. initView measures the size once with DataCleanManager and shows the logout button
 * only when the AppData client user is logged in. onClick dispatches every tap. After clearing,
 * the size is measured again, so the label and the empty check in onClick match what is left on
 * disk.
 */
package com.dortetix.read.ui.usercenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.util.DataCleanManager;
import com.dortetix.read.view.BaseActivity;

import java.io.File;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

	/** 清理缓存大小 */
	private TextView catch_text;
	private Button gobackBt;
	/**
	 * The three directories are summed for the label and deleted by the dialog. Both places must
	 * use the same set, or the shown size would not match what clearing removes.
	 */
	private String cachePath;
	private String pathWebCache;
	private String pathFileCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_activity);
		initView();
	}

	private void initView() {
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleTv = (TextView) findViewById(R.id.top_title_tv);
		titleTv.setText("设置");

		gobackBt = (Button) findViewById(R.id.gobackBt);
		gobackBt.setOnClickListener(this);
		RelativeLayout user_clear_cache = (RelativeLayout) findViewById(R.id.user_clear_cache);
		catch_text = (TextView) findViewById(R.id.catch_text);
		user_clear_cache.setOnClickListener(this);
		cachePath = getApplicationContext().getCacheDir().getPath();
		pathWebCache = "data/data/" + getPackageName() + "/app_webview";
		pathFileCache = "data/data/" + getPackageName() + "/files";
		File file = new File(cachePath);
		// A failure while measuring is printed, and the label keeps whatever text the layout gave
		// it.
		try {
			String cacheText = DataCleanManager.getFormatSize(DataCleanManager
					.getFolderSize(file)
					+ DataCleanManager.getFolderSize(new File(pathWebCache))
					+ DataCleanManager.getFolderSize(new File(pathFileCache)));
			catch_text.setText(cacheText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Visibility is set once, at creation, from the login flag. Logging out below hides the
		// button directly, and a later login shows it only when this screen is created again.
		if (AppData.getClientUser().isLogin()) {
			gobackBt.setVisibility(View.VISIBLE);
		} else {
			gobackBt.setVisibility(View.GONE);
		}
		RelativeLayout about_our_rl = (RelativeLayout) findViewById(R.id.about_our_rl);
		about_our_rl.setOnClickListener(this);
		RelativeLayout shelf_user_needknown = (RelativeLayout) findViewById(R.id.shelf_user_needknown);
		shelf_user_needknown.setOnClickListener(this);
		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.shelf_feedback);
		feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清理缓存
		case R.id.user_clear_cache:
			try {
				// The check compares against the formatted text currently shown. When it reads
				// exactly 0.0Byte a toast appears instead of the dialog; any other text opens the
				// dialog.
				if ("0.0Byte".equals(catch_text.getText())) {
					showToast("你的手机缓存已为空，无须再清理！", Toast.LENGTH_LONG);
				} else {
					showDeleteDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.shelf_feedback:
			Intent intentfeedback = new Intent();
			intentfeedback.setClass(UserSettingActivity.this,
					FeedbackActivity.class);
			startActivity(intentfeedback);
			break;
		case R.id.shelf_user_needknown:
			Intent intentUserKnown = new Intent(UserSettingActivity.this,
					ConsumeActivity.class);
			startActivity(intentUserKnown);
			break;
		case R.id.about_our_rl:
			Intent intent = new Intent(UserSettingActivity.this,
					AboutActivity.class);
			startActivity(intent);
			break;
		// Logout clears the stored info and the login flag on the shared client user, then hides
		// the button because no session is left.
		case R.id.gobackBt:
			AppData.getClientUser().clearUserInfo();
			AppData.getClientUser().setLogin(false);
			showToast("帐号已退出", Toast.LENGTH_LONG);
			gobackBt.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	/**
	 * Reuses a bookshelf dialog layout. The window's content view is set after show(), because
	 * AlertDialog installs its own layout when first shown and would replace one set earlier. The
	 * reject button and ask text are hidden, leaving confirm, cancel and close. All three dismiss
	 * the dialog, but only confirm deletes.
	 */
	protected void showDeleteDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.boy_add_to_bookshelf_dialog, null);
		/* alertDialog */
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(layout);

		Button btnpositive = (Button) layout.findViewById(R.id.positive);
		Button btnNegative = (Button) layout.findViewById(R.id.negative);
		Button btnReject = (Button) layout.findViewById(R.id.reject);
		ImageView btnClose = (ImageView) layout.findViewById(R.id.guanbi);
		TextView textMsg = (TextView) layout.findViewById(R.id.text_msg);
		TextView textAsk = (TextView) layout.findViewById(R.id.ask_leave);
		/* 不要he暂不要删除文件 按钮消失 */
		btnReject.setVisibility(View.GONE);
		textAsk.setVisibility(View.GONE);
		/* close */
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		textMsg.setText(getResources().getString(R.string.boyi_delete_cache));
		/* positive */
		btnpositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes all three directories, then measures them again so the label, and the
				// empty check in onClick, use the new total. If measuring fails, the old text
				// stays.
				DataCleanManager.deleteFolderFile(cachePath, true);
				DataCleanManager.deleteFolderFile(pathWebCache, true);
				DataCleanManager.deleteFolderFile(pathFileCache, true);
				try {
					String cacheText = DataCleanManager
							.getFormatSize(DataCleanManager
									.getFolderSize(new File(cachePath))
									+ DataCleanManager
											.getFolderSize(new File(pathWebCache))
									+ DataCleanManager
											.getFolderSize(new File(
													pathFileCache)));
					catch_text.setText(cacheText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alertDialog.dismiss();
				showToast("清理完毕", Toast.LENGTH_SHORT);
			}
		});
		/* negative */
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});

	}



}
