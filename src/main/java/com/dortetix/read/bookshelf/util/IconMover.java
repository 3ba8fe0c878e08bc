/*
 * Draws the dragged item on a transparent MoverView that is added once to the root ViewGroup and
 * brought to the front at each drag start. startMoving records where the finger sits inside the
 * cover, so moveTo keeps that point under the finger. setAboveFolder shrinks the item while it
 * hovers over a target, and stopMoving or moveIntoFolder animate it to a cell on the given Handler
 * and then call back. moving stays true from startMoving until that animation ends; the index
 * fields are only stored for callers.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * 拖动中的书：画在书架根布局最上层的一块透明视图上，跟着手指走，松手后飞到目标格子。
 * 坐标与书架的触摸层相同。
 */
public class IconMover {

	public interface OnMovingStopped {
		void movingStopped(BookItem appInfo);
	}

	private static final int LANDING_TIME = 200;
	/** 悬停在书/文件夹上时缩小 */
	private static final float ABOVE_FOLDER_SCALE = 0.8f;

	private final ViewGroup root;
	private final LayoutCalculator lc;
	private final ObjectPool pp;
	private final Handler handler;
	private final MoverView moverView;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private BookItem hook;
	private boolean moving;
	private boolean aboveFolder;
	private int left, top;
	private int offsetX, offsetY;
	private float scale = 1f;
	private int index, pageIndex, sIndex, sPageIndex;

	public IconMover(View root, LayoutCalculator lc, ObjectPool pp, Handler handler) {
		// root must be a ViewGroup, since the mover view is added to it; the cast throws
		// otherwise.
		this.root = (ViewGroup) root;
		this.lc = lc;
		this.pp = pp;
		this.handler = handler;
		moverView = new MoverView(root.getContext());
	}

	/** 从封面左上角 (iconLeft, iconTop) 开始拖，手指在 (touchX, touchY) */
	public void startMoving(BookItem item, int iconLeft, int iconTop, int touchX, int touchY) {
		hook = item;
		left = iconLeft;
		top = iconTop;
		// Example: cover at (100, 200) touched at (130, 250) gives offset (30, 50), and
		// moveTo(300, 400) then puts the cover at (270, 350).
		offsetX = touchX - iconLeft;
		offsetY = touchY - iconTop;
		scale = 1f;
		moving = true;
		// The view is added on the first drag only; later drags reuse it.
		if (moverView.getParent() == null) {
			root.addView(moverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		moverView.bringToFront();
		moverView.invalidate();
	}

	public void moveTo(int x, int y) {
		left = x - offsetX;
		top = y - offsetY;
		moverView.invalidate();
	}

	/** 需要重画的区域 */
	public Rect getBounds() {
		// The rectangle reaches half a cover width past the cover on every side; for iconWidth 120
		// that is 60 pixels.
		int pad = lc.iconWidth / 2;
		return new Rect(left - pad, top - pad, left + lc.iconWidth + pad, top + lc.iconHeight + pad);
	}

	public BookItem hook() {
		return hook;
	}

	/** 从开始拖动到落下的动画结束 */
	public boolean isMoving() {
		return moving;
	}

	/** 落到格子 (x, y)（格子左上角） */
	public void stopMoving(int x, int y, OnMovingStopped callback) {
		land(x, y, 1f, callback);
	}

	/** 落进 (x, y) 处的文件夹，边飞边缩小 */
	public void moveIntoFolder(int x, int y, OnMovingStopped callback) {
		land(x, y, 0.2f, callback);
	}

	private void land(int cellX, int cellY, final float toScale, final OnMovingStopped callback) {
		final int fromX = left, fromY = top;
		final float fromScale = scale;
		// The target is the cover position inside the cell, using the same offsets as
		// SpringBoardPage, so the item lands where the page will draw it.
		final int toX = cellX + lc.fullMarginLeftBlackCircle / 2;
		final int toY = cellY + lc.cMarginTop;
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			public void run() {
				// t runs from 0 to 1 over LANDING_TIME; after 100 ms t is 0.5, so position and
				// scale are halfway. The frame is posted again every 16 ms until t reaches 1.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) LANDING_TIME);
				left = fromX + (int) ((toX - fromX) * t);
				top = fromY + (int) ((toY - fromY) * t);
				scale = fromScale + (toScale - fromScale) * t;
				moverView.invalidate();
				if (t < 1f) {
					handler.postDelayed(this, 16);
					return;
				}
				// Clearing moving makes onDraw draw nothing, and the callback then receives hook,
				// which is still set, to put the item into its cell.
				moving = false;
				aboveFolder = false;
				moverView.invalidate();
				callback.movingStopped(hook);
			}
		});
	}

	public boolean isAboveFolder() {
		return aboveFolder;
	}

	public void aboveFolder() {
		setAboveFolder(true);
	}

	public void bisideFolder() {
		setAboveFolder(false);
	}

	public void setAboveFolder(boolean aboveFolder) {
		this.aboveFolder = aboveFolder;
		// Scale changes only during a drag; landing starts from the current scale, for example 0.8
		// down to 0.2 for moveIntoFolder.
		if (moving) {
			scale = aboveFolder ? ABOVE_FOLDER_SCALE : 1f;
			moverView.invalidate();
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getsIndex() {
		return sIndex;
	}

	public void setsIndex(int sIndex) {
		this.sIndex = sIndex;
	}

	public int getsPageIndex() {
		return sPageIndex;
	}

	public void setsPageIndex(int sPageIndex) {
		this.sPageIndex = sPageIndex;
	}

	/** 只负责画拖动中的书，不接收触摸 */
	private class MoverView extends View {

		MoverView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (!moving || hook == null) {
				return;
			}
			canvas.save();
			// Scaling around the cover's center keeps a shrinking item centered where it was.
			canvas.scale(scale, scale, left + lc.iconWidth / 2, top + lc.iconHeight / 2);
			hook.drawIcon(lc, pp, canvas, left, top, paint);
			canvas.restore();
		}
	}
}
