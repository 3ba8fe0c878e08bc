/*
 * Backs a file-picker list in which each Item wraps a FileItem, and getView draws it either as a
 * directory row (icon, entry count, detail arrow) or as a text-file row (size, date, selection
 * mark). Selection is kept in two places: in each FileItem's bookstate (1 unselected, 2 selected,
 * 0 already added) and in a list of selected positions. selectFile updates both. updateAfterAdd or
 * updateAfterDelete then uses the position list to settle each row's state and clears it.
 * updateFielList swaps in a new item list and drops pending selections, because stored positions
 * index into the old list.
 */
package com.dortetix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetix.read.R;
import com.dortetix.read.entity.FileItem;
import com.dortetix.read.util.DebugLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileBrowserAdapter extends BaseAdapter {
	private static final String TAG = "FileBrowserAdapter"; 

    /**
     * Row model whose type is either ITEM or SECTION; getItemViewType returns it so the list keeps
     * recycled views separate per type.
     */
    public static class Item {
        
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        public final int type;
        public String text;
        public int sectionPosition;
        public int listPosition;
        public FileItem fileItem;

        public Item(int viewType) {
        	type = viewType;
        }
    }
    
    
    private List<Item> mlist;

    private LayoutInflater mLayoutInflater;
    
    /**
     * Indices into mlist selected since the last add, delete or list swap. They are boxed
     * Integers, so remove(Object) drops the matching value rather than the element at that index,
     * and a position selected twice is stored twice.
     */
    private List<Integer> mAddPositionList = new ArrayList<Integer>();

    /**
     * The given list is kept by reference, so later changes to it show up here once
     * notifyDataSetChanged runs.
     */
    public FileBrowserAdapter(Context context, List<Item> list) {
    	this.mLayoutInflater = LayoutInflater.from(context);
    	this.mlist = list;
    }
    
	@Override
	public int getCount() {
        return mlist.size();
	}

	@Override
	public Item getItem(int position) {
        return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		
		// Two types, matching ITEM and SECTION; every value getItemViewType returns must stay
		// below this count.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = getItem(position);
        ViewHolder holder = null;
        // A fresh row is inflated only when there is no recycled view; its child lookups are
        // cached in a ViewHolder tag that selectFile also reads.
        if (convertView == null) {
        	convertView = mLayoutInflater.inflate(R.layout.file_browser_item, parent, false);
        	holder = new ViewHolder();
        	holder.imgFileType = (ImageView)convertView.findViewById(R.id.file_item_type_img);
        	holder.tvFileName = (TextView)convertView.findViewById(R.id.file_item_name_tv);
        	holder.tvFileInfo = (TextView)convertView.findViewById(R.id.file_item_info_tv);
        	holder.imgSelect = (ImageView)convertView.findViewById(R.id.file_item_selecte_img);
        	holder.tvSelected = (TextView)convertView.findViewById(R.id.file_item_selected_tv);
        	convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
		// Every row, SECTION included, dereferences fileItem here, so it must be set.
		holder.tvFileName.setText(item.fileItem.name);
		switch (item.fileItem.type) {
		case 1: // directory
			holder.imgFileType.setBackgroundResource(R.drawable.file_type_direct);
			// Each branch sets the visibility of both imgSelect and tvSelected, because a recycled
			// view keeps whatever the previous row left.
			holder.imgSelect.setVisibility(View.VISIBLE);
			holder.imgSelect.setBackgroundResource(R.drawable.arrow_to_detail);
			holder.tvSelected.setVisibility(View.GONE);
			// For directories, size holds an entry count, so 12 is shown as "12项".
			holder.tvFileInfo.setText(String.valueOf(item.fileItem.size) + "项");
			break;
		case 2: // txt file
		{
			holder.imgFileType.setBackgroundResource(R.drawable.file_type_txt);
			// Size is in bytes and is shown in kilobytes with two decimals, so 1536 becomes
			// "1.50k"; date is epoch milliseconds formatted as year-month-day in the default
			// locale.
			DecimalFormat decFormat = new DecimalFormat(".00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			String date = sdf.format(new Date(item.fileItem.date));
			holder.tvFileInfo.setText(String.valueOf(decFormat.format(item.fileItem.size/1024f))+"k   " + date);
			
			// States 1 and 2 show the radio image, and 0 swaps it for a text label; any other
			// value leaves the recycled row's select views as they were.
			switch (item.fileItem.bookstate) {
			case 1: // not selected
				holder.imgSelect.setBackgroundResource(R.drawable.radio_button_unselecte);
				holder.tvSelected.setVisibility(View.GONE);
				holder.imgSelect.setVisibility(View.VISIBLE);
				break;
			case 2: // selected for adding
				holder.imgSelect.setBackgroundResource(R.drawable.radio_button_selected);
				holder.tvSelected.setVisibility(View.GONE);
				holder.imgSelect.setVisibility(View.VISIBLE);
				break;
			case 0: // already added
				holder.tvSelected.setText("已添加");
				holder.tvSelected.setVisibility(View.VISIBLE);
				holder.imgSelect.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			break;
		}
		default:
			// Unknown types only log, so the icon and info text keep the recycled view's values
			// while the name is updated.
			DebugLog.d(TAG, "fileType unknown!");
			break;
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView imgFileType;
		TextView tvFileName;
		TextView tvFileInfo;
		ImageView imgSelect;
		TextView tvSelected;
	}

	public void updateFielList(List<FileBrowserAdapter.Item> list) {
		this.mlist = list;
		mAddPositionList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Updates the visible row directly instead of calling notifyDataSetChanged. convertView must
	 * have been produced by getView so its tag is a ViewHolder, and position must be a valid index
	 * into mlist.
	 */
	public void selectFile(Integer position,View convertView,boolean isChecked) {
		final ViewHolder holder = (ViewHolder)convertView.getTag();
		if (isChecked) {
			holder.imgSelect.setBackgroundResource(R.drawable.radio_button_selected);
			getItem(position).fileItem.bookstate = 2;
			mAddPositionList.add(position);			
		} else {
			holder.imgSelect.setBackgroundResource(R.drawable.radio_button_unselecte);
			holder.tvSelected.setVisibility(View.GONE);
			getItem(position).fileItem.bookstate = 1;
			mAddPositionList.remove(position);
		}
	}
	/**
	 * 只更新选择状态，不修改视图
	 * @param position
	 * @param isChecked
	 */
	public void selectFile(Integer position,boolean isChecked) {
		// The row only shows the new state the next time getView binds it.
		if (isChecked) {
			getItem(position).fileItem.bookstate = 2;
			mAddPositionList.add(position);			
		} else {
			getItem(position).fileItem.bookstate = 1;
			mAddPositionList.remove(position);
		}
	}
	
	/**
	 * Marks every stored position as added (bookstate 0), then clears the list and redraws. It
	 * must run before mlist changes, because the positions are indices; for example, selections at
	 * 3 and 7 both show the added label afterwards.
	 */
	public void updateAfterAdd() {
		for (int i=0;i<mAddPositionList.size();i++) {
			mlist.get(mAddPositionList.get(i)).fileItem.bookstate = 0;
		}
		mAddPositionList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns selected rows (state 2) to unselected and leaves any row already at 0 untouched,
	 * then clears the stored positions and redraws.
	 */
	public void updateAfterDelete() {
		for (int i=0;i<mAddPositionList.size();i++) {
			FileItem fileItem = mlist.get(mAddPositionList.get(i)).fileItem;
			if (fileItem.bookstate == 2) {
				fileItem.bookstate = 1;
			}
		}
		mAddPositionList.clear();
		notifyDataSetChanged();
	}
}
