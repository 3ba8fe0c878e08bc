/*
 * Full-screen pager that shows the web images in the "imageurls" extra or, when that extra is
 * absent, the local bitmaps in Bimp.bitmaps, opening at the index given by "ID". The adapter makes
 * one Page per position, and the only thing the Page carries is its index in the arguments. Once
 * its view exists, each Page calls load on the hosting activity. load either sets the local bitmap
 * at once or fetches the URL with a Volley ImageRequest and sets the bitmap when it arrives.
 */
package com.dortetix.read.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.util.Bimp;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.view.BaseFragmentActivity;

/**
 * 看图：extra "imageurls" 为网页图片地址，没有时看发帖选中的本地图片（Bimp.bitmaps），从 "ID" 张开始
 */
public class ViewPagerActivity extends BaseFragmentActivity {

	private static final String TAG = "ViewPagerActivity";
	private String[] mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_view_pager);
		mUrls = getIntent().getStringArrayExtra("imageurls");
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Page page = new Page();
				Bundle args = new Bundle();
				args.putInt("position", position);
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				// The page count follows the same source choice as load, so every position passed
				// to load is in range for the source that load reads.
				return mUrls != null ? mUrls.length : Bimp.bitmaps.size();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	/** 给一页放图：本地图直接放，网址则下载后放 */
	void load(final Page page, int position) {
		if (mUrls == null) {
			page.setAsset(Bimp.bitmaps.get(position));
			return;
		}
		// A max width and height of 0 ask Volley not to scale the image down; a failure is only
		// logged, so that page stays without an image.
		AppData.getRequestQueue().add(new ImageRequest(mUrls[position], new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				page.setAsset(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "图片加载失败 " + error);
			}
		}));
	}

	/** ViewPagerFragment 的图要在页面建好后才能放 */
	public static class Page extends ViewPagerFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			((ViewPagerActivity) getActivity()).load(this, getArguments().getInt("position"));
			return view;
		}
	}
}
