/*
 * Base activity with the shared Volley queue, toasts and a single progress dialog. Each public UI
 * method posts its work through runOnUiThread, so callers on other threads can use them.
 */
package com.dortetix.read.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dortetix.read.AppData;

/**
 * 界面基类：提示与进度框，可在 JS 桥的线程里调用
 */
public class BaseActivity extends Activity {

	/**
	 * Holds the one dialog shown at a time; each new show closes the previous one first.
	 */
	private ProgressDialog mProgress;

	public RequestQueue getRequestQueue() {
		return AppData.getRequestQueue();
	}

	public void showToast(final String text, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, duration).show();
			}
		});
	}

	public void showCenterToast(final String text, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(BaseActivity.this, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	public void showProgress(String title, String message) {
		show(title, message, false);
	}

	public void showProgressCancel(String title, String button, String message) {
		// cancelable true lets the user close the dialog with Back.
		show(title, message, true);
	}

	private void show(final String title, final String message, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the dialog while the activity is finishing, so no window is attached to an
				// activity that is going away.
				if (isFinishing()) {
					return;
				}
				hideDialog();
				mProgress = ProgressDialog.show(BaseActivity.this, title, message, true, cancelable);
			}
		});
	}

	public void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideDialog();
			}
		});
	}

	private void hideDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next call starts fresh.
		mProgress = null;
	}
}
