/*
 * Shows one photo inside a SubsamplingScaleImageView as a page of the preview pager. onCreateView
 * inflates the page and keeps the image view. setAsset must come after that, because it draws the
 * given bitmap into that view.
 */
package com.dortetix.read.community;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortetix.read.R;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.view.bigpicture.SubsamplingScaleImageView;

public class ViewPagerFragment extends Fragment {
	
	private static final String BUNDLE_ASSET = "asset";
	
	private Drawable background;
	private SubsamplingScaleImageView imageView;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_pager_page, container, false);
		imageView = (SubsamplingScaleImageView)rootView.findViewById(R.id.imageView);
		return rootView;
	}

	public void setAsset(Bitmap asset) {
		this.bitmap = asset;
		// A null bitmap is stored, but the view is left unchanged and keeps showing any image it
		// already had.
		if (bitmap != null) {
			DebugLog.e("SubsamplingScaleImageView", "设置图片：=" + bitmap.toString());
			imageView.setImage(bitmap);
		}
	}
}
