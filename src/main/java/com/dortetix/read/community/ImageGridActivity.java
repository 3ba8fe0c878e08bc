/*
 * Lets the user tick photos from all albums passed in the "imagelistall" extra, and on the right
 * title button appends the ticked paths to the shared Bimp.paths list before finishing. onCreate
 * merges every bucket's images into one mItems list that backs the grid. Item clicks flip
 * ImageItem.isSelected and keep mSelected and the "完成(n)" label in step. The limit counts paths
 * already in Bimp.paths plus the ones ticked here, so a post that already holds images leaves
 * fewer slots. GridAdapter decodes thumbnails on demand and keeps them in an LRU cache keyed by
 * path.
 */
package com.dortetix.read.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.R;
import com.dortetix.read.community.util.ImageBucket;
import com.dortetix.read.community.util.ImageItem;
import com.dortetix.read.util.Bimp;
import com.dortetix.read.util.BitmapTool;
import com.dortetix.read.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：勾选后“完成”把路径加进 Bimp.paths（最多 9 张），发帖页回来时加载
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

	private static final int MAX_PICTURES = 9;
	private final List<ImageItem> mItems = new ArrayList<ImageItem>();
	/**
	 * LruCache's default sizeOf counts entries, so this keeps at most 60 thumbnails whatever their
	 * byte size.
	 */
	private final LruCache<String, Bitmap> mThumbs = new LruCache<String, Bitmap>(60);
	private TextView mDoneTv;
	private int mSelected;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid);
		// The lists of all buckets are merged, so the grid shows every album together, in bucket
		// order.
		List<ImageBucket> buckets = (List<ImageBucket>) getIntent().getSerializableExtra("imagelistall");
		for (ImageBucket bucket : buckets) {
			mItems.addAll(bucket.imageList);
		}
		((TextView) findViewById(R.id.top_title_tv)).setText("相册");
		findViewById(R.id.boe_back_bt).setOnClickListener(this);
		findViewById(R.id.title_right_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_tv).setOnClickListener(this);
		mDoneTv = (TextView) findViewById(R.id.main_top_right);
		mDoneTv.setText("完成(0)");
		GridView grid = (GridView) findViewById(R.id.image_grid_view);
		final GridAdapter adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mItems.get(position);
				// Unticking is always allowed. Ticking is refused once existing plus new picks
				// reach 9: with 7 in Bimp.paths and 2 ticked here the sum is 9, so the next tap
				// only shows the toast.
				if (!item.isSelected && Bimp.paths.size() + mSelected >= MAX_PICTURES) {
					showToast("最多选择" + MAX_PICTURES + "张图片", Toast.LENGTH_SHORT);
					return;
				}
				item.isSelected = !item.isSelected;
				// mSelected has to equal the number of items whose isSelected is true, because the
				// limit check above depends on it.
				mSelected += item.isSelected ? 1 : -1;
				mDoneTv.setText("完成(" + mSelected + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the right title button commits the selection; the back button falls through to
		// finish and leaves Bimp.paths untouched.
		if (v.getId() == R.id.title_right_tv) {
			for (ImageItem item : mItems) {
				if (item.isSelected) {
					Bimp.paths.add(item.imagePath);
				}
			}
		}
		finish();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = mItems.get(position);
			Bitmap thumb = mThumbs.get(item.imagePath);
			if (thumb == null) {
				// On a cache miss a small copy is decoded; a null result is not cached, so a file
				// that fails is decoded again on each bind.
				thumb = BitmapTool.getSmallBitmap(item.imagePath, 200, 200, 100);
				if (thumb != null) {
					mThumbs.put(item.imagePath, thumb);
				}
			}
			((ImageView) convertView.findViewById(R.id.item_image_grid_iv)).setImageBitmap(thumb);
			// The check mark is set on every bind from isSelected alone, so a recycled row never
			// keeps the previous item's mark.
			convertView.findViewById(R.id.item_image_grid_check)
					.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
