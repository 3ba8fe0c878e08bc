/*
 * Shows a fixed title and the app name followed by "V" and the package's versionName. The back
 * button finishes the screen with a left-move transition.
 */
package com.dortetix.read.ui.usercenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortetix.read.R;
import com.dortetix.read.view.BaseActivity;

/**
 * 关于我们：应用名与版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		((TextView) findViewById(R.id.top_title_tv)).setText("关于我们");
		findViewById(R.id.boe_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
			}
		});
		String version = "";
		// If the package lookup fails, the version stays empty and the label reads the app name
		// followed by "V" alone.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.app_name) + " V" + version);
	}
}
