/*
 * A shelf item of type 2 that owns a list of books. setTitle and setTitleID each write one value
 * to both the item field and the folder field, so the folder's name and id match the folderName
 * and folderID its books carry. drawIcon draws the folder background and up to four covers over it
 * in a 2x2 grid.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架上的文件夹：name 为文件夹名，nameID 为文件夹 id（即书的 folderID）
 */
public class FolderInfo extends BookItem {

	private List<BookItem> icons = new ArrayList<BookItem>();

	public FolderInfo() {
		super();
		type = 2;
	}

	public List<BookItem> getIcons() {
		return icons;
	}

	public void setIcons(List<BookItem> icons) {
		// Only the reference is replaced, so a FolderContentView given the old list keeps showing
		// the old one.
		this.icons = icons;
	}

	public void setTitle(String title) {
		name = title;
		folderName = title;
	}

	public void setTitleID(String titleID) {
		nameID = titleID;
		folderID = titleID;
	}

	public FolderView getFolderView(Context context) {
		return new FolderView(context, this);
	}

	/**
	 * 文件夹底图上画前四本书的小封面
	 */
	@Override
	public void drawIcon(LayoutCalculator lc, ObjectPool op, Canvas canvas, int x, int y, Paint iconPaint) {
		// The background is scaled to cover size through the pool's cache, so the scaling is not
		// repeated on every frame.
		canvas.drawBitmap(op.stretch(op.getFolderIcon()), x, y, iconPaint);
		// Example: iconWidth 120 and iconHeight 160 give pad 12 and thumbnails (120-36)/2 = 42
		// wide and (160-36)/2 = 62 high, with three pads across and three down.
		int pad = lc.iconWidth / 10;
		int w = (lc.iconWidth - pad * 3) / 2;
		int h = (lc.iconHeight - pad * 3) / 2;
		Rect dst = new Rect();
		for (int i = 0; i < icons.size() && i < 4; i++) {
			// 拖动中的空位为 null
			Bitmap cover = icons.get(i) == null ? null : icons.get(i).getIcon(lc, op);
			if (cover == null) {
				continue;
			}
			// i%2 picks the column and i/2 the row, so entries 0 to 3 fill top-left, top-right,
			// bottom-left and bottom-right; a skipped null leaves its quarter empty.
			int left = x + pad + (i % 2) * (w + pad);
			int top = y + pad + (i / 2) * (h + pad);
			dst.set(left, top, left + w, top + h);
			canvas.drawBitmap(cover, null, dst, iconPaint);
		}
	}
}
