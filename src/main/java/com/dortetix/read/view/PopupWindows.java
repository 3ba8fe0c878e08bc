/*
 * Full-screen popup with a half-transparent backdrop offering photo, camera and cancel. The
 * constructor already shows it, so setOnItemClickListener is called while it is visible. Every
 * click dismisses it.
 */
package com.dortetix.read.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dortetix.read.R;

/**
 * 底部弹出的“相册 / 拍照 / 取消”，构造时即显示
 */
public class PopupWindows extends PopupWindow implements View.OnClickListener {

	public interface ItemClickListener {
		void onPhotoClick();

		void onCameraClick();
	}

	private ItemClickListener mListener;

	public PopupWindows(Context context, View parent) {
		super(LayoutInflater.from(context).inflate(R.layout.item_popupwindows, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View view = getContentView();
		view.findViewById(R.id.item_popupwindows_photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		// A tap on the backdrop also reaches onClick, which only dismisses.
		view.setOnClickListener(this);
		setFocusable(true);
		setOutsideTouchable(true);
		// Black at alpha 0x80, about half transparent.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Photo and camera clicks call the listener, so it must be set before the user taps;
		// cancel and backdrop taps only dismiss.
		dismiss();
		if (v.getId() == R.id.item_popupwindows_photo) {
			mListener.onPhotoClick();
		} else if (v.getId() == R.id.item_popupwindows_camera) {
			mListener.onCameraClick();
		}
	}
}
