/*
 * Shows the consume_tishi layout titled with the user_need_known string; its back button finishes
 * the activity with a slide-out animation.
 */
package com.dortetix.read.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.read.R;
import com.dortetix.read.view.BaseActivity;

public class ConsumeActivity extends BaseActivity{
	private LinearLayout back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_tishi);
		initView();
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.top_title_tv);
		title.setText(getResources().getString(R.string.user_need_known));
		back = (LinearLayout) findViewById(R.id.boe_back_bt);// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// 返回动画
				ConsumeActivity.this.overridePendingTransition(
						R.anim.move_left_in, R.anim.move_left_out);
			}
		});
		// This second listener replaces the first one on the same view, so it is the one that runs
		// on a tap.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
		
				// 返回动画
				overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
			}
		});

	}
}
