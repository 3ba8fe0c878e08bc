/*
 * Shows font categories as plain text rows and can switch every row to one typeface supplied
 * later. setList copies the categories into the adapter's own list, and setFont stores the
 * typeface, turns it on and redraws. getView builds a new row view on each call.
 */
package com.dortetix.read.reading;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberio.fontsdk.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class FontSortAdapter extends BaseAdapter {

    private Context context;
    public Typeface myTypeface;
    public boolean canSetFont = false;
    public List<Category> list;

    public FontSortAdapter(Context ctx) {
        context = ctx;
        list = new ArrayList<Category>();
    }

    public void setList(List<Category> result) {
        // The list is cleared first and the items are then copied, so later changes to the
        // caller's list do not show here; a null argument makes addAll throw after the clear. The
        // caller must call notifyDataSetChanged.
        list.clear();
        list.addAll(result);
    }

    public void setFont(Typeface typeface) {
        canSetFont = true;
        myTypeface = typeface;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The null check matters only if a caller sets the public list field to null.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new TextView is built each time, with a fixed height of 200
        // pixels and a text size of 30 scaled pixels.
        TextView catename = new TextView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 200);
        catename.setGravity(Gravity.CENTER_VERTICAL);
        catename.setLayoutParams(params);
        catename.setText(list.get(position).getName());
        catename.setTextSize(30);
        // Both the flag and a non-null typeface are needed, so setFont(null) leaves rows in the
        // default face.
        if (canSetFont && myTypeface != null)
            catename.setTypeface(myTypeface);
        return catename;
    }
}
