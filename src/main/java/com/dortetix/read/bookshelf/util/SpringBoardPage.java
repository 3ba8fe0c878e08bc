/*
 * Draws the items in a row-major grid of LayoutCalculator cells and keeps the editing state: the
 * pressed cell, the folder-merge highlight, the jiggle animation, and the messed flag, which is
 * set whenever the order or contents change. During a drag the list holds a null entry as the drop
 * gap; setMoveTo moves it, and clearUp fills or removes it. The hit tests map content coordinates
 * to cell indices for the shelf's touch handling. init must come before setIcons, measuring or
 * drawing, because all of them read lc. Selection and deletion also reach books inside folders,
 * and selection changes are announced by broadcast.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

import com.dortetix.read.AppData;
import com.dortetix.read.util.BroadcastReceiverAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 书架页：按 LayoutCalculator 的格子画书和文件夹，处理选中、编辑、拖动时的空位与合成文件夹。
 * 拖动中的书在 icons 里留下一个 null 空位。
 */
public class SpringBoardPage extends View implements IPageView {

	protected LayoutCalculator lc;
	protected ObjectPool pp;
	/** 当前显示顺序 */
	public List<BookItem> icons = new ArrayList<BookItem>();

	/**
	 * -1 means no pressed cell and no folder highlight.
	 */
	private int selected = -1;
	private int folderBound = -1;
	private boolean messed;
	private boolean jiggling;
	private boolean drawing = true;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint pressPaint = new Paint();

	public SpringBoardPage(Context context) {
		super(context);
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		// Semi-transparent black drawn over the pressed cover.
		pressPaint.setColor(0x55000000);
	}

	public void init(LayoutCalculator lc, ObjectPool pp) {
		this.lc = lc;
		this.pp = pp;
	}

	public void setIcons(BookItem[] items) {
		// The array is copied into a new list, so later inserts and removals do not touch the
		// caller's array; the item count sent to lc keeps the shelf height in step.
		icons = new ArrayList<BookItem>(Arrays.asList(items));
		lc.setItemCount(icons.size());
		requestLayout();
		invalidate();
	}

	/** false 时拖动中暂停抖动动画的重绘 */
	public void drawStart(boolean start) {
		drawing = start;
		if (start) {
			invalidate();
		}
	}

	public boolean isJigging() {
		return jiggling;
	}

	@Override
	public boolean isMessed() {
		return messed;
	}

	@Override
	public void setMessed(boolean messed) {
		this.messed = messed;
	}

	@Override
	public void jiggle() {
		jiggling = true;
		requestLayout();
		invalidate();
	}

	@Override
	public void unJiggle() {
		jiggling = false;
		requestLayout();
		invalidate();
	}

	@Override
	public void select(int index) {
		selected = index;
		invalidate();
	}

	@Override
	public void deselect() {
		selected = -1;
		invalidate();
	}

	@Override
	public int getSelectedIndex() {
		return selected;
	}

	@Override
	public BookItem getSelectedApp() {
		return getIcon(selected);
	}

	@Override
	public BookItem getIcon(int index) {
		if (index < 0 || index >= icons.size()) {
			return null;
		}
		return icons.get(index);
	}

	private int pageWidth() {
		// Before the first layout the width is 0, so the full grid width from lc is used instead.
		return getWidth() > 0 ? getWidth() : lc.itemWidth * LayoutCalculator.columns;
	}

	private int columns() {
		return Math.max(1, pageWidth() / lc.itemWidth);
	}

	/** 内容坐标下的格子序号（不限于 icons 的长度） */
	private int cellAt(int x, int y) {
		// The column is clamped to the grid, but the row is not, so the result can pass
		// icons.size(): with 3 columns, the middle of the third row gives 2*3+1 = 7.
		int col = Math.min(columns() - 1, Math.max(0, x / lc.itemWidth));
		int row = Math.max(0, y / lc.itemHeight);
		return row * columns() + col;
	}

	/** 内容坐标下格子的左上角 */
	private Point cellLocation(int index) {
		// A negative index is treated as cell 0.
		index = Math.max(0, index);
		return new Point((index % columns()) * lc.itemWidth, (index / columns()) * lc.itemHeight);
	}

	/** 书架页返回相对于触摸层（可见区域）的位置，所以减去书架的滚动 */
	protected int scrollOffset() {
		ViewParent parent = getParent();
		// Looks for the nearest FolderScrollView ancestor; with none the offset is 0.
		while (parent != null && !(parent instanceof FolderScrollView)) {
			parent = parent.getParent();
		}
		return parent == null ? 0 : ((View) parent).getScrollY();
	}

	@Override
	public Point getIconLocation(int index) {
		Point p = cellLocation(index);
		p.y -= scrollOffset();
		return p;
	}

	@Override
	public void pressHitTest(int x, int y, HitTestResult out) {
		int index = cellAt(x, y);
		// Negative coordinates and cells past the last item report -1.
		out.index = (x >= 0 && y >= 0 && index < icons.size()) ? index : -1;
		out.buttonRemove = false;
		if (out.index >= 0 && jiggling) {
			// 选择圆圈画在封面左上角
			Point cell = cellLocation(index);
			// The circle is 65*icon/127 across, 110 at icon 216. Only upper limits are tested, so
			// any point in the cell left of and above the circle's center plus half its size
			// counts as a press on it.
			int r = 65 * lc.icon / 127;
			int cx = cell.x + lc.fullMarginLeftBlackCircle / 2;
			int cy = cell.y + lc.cMarginTop;
			out.buttonRemove = x < cx + r / 2 && y < cy + r / 2;
		}
	}

	@Override
	public int dragHitTest(int x, int y, HitTestResult out, boolean draggingFolder) {
		out.inIcon = false;
		if (x < 0) {
			out.index = -1;
			return -1;
		}
		if (x > pageWidth()) {
			out.index = -1;
			return 1;
		}
		// 空白处对应最后一格（没有空位时为追加到末尾）
		int last = icons.contains(null) ? icons.size() - 1 : icons.size();
		int cell = cellAt(x, y);
		out.index = Math.min(cell, last);
		// Merging is only considered over a real cell that was not clamped, when the dragged item
		// is not a folder and this page allows folders.
		if (cell == out.index && !draggingFolder && canHoldFolder()) {
			BookItem target = getIcon(cell);
			Point p = cellLocation(cell);
			int left = p.x + lc.fullMarginLeftBlackCircle / 2;
			int top = p.y + lc.cMarginTop;
			// 封面中间部分算落在书上，边缘算在格子之间
			out.inIcon = target != null && x > left + lc.iconWidth / 4 && x < left + lc.iconWidth * 3 / 4
					&& y > top + lc.iconHeight / 4 && y < top + lc.iconHeight * 3 / 4;
		}
		return 0;
	}

	/** 文件夹里不再合成文件夹 */
	protected boolean canHoldFolder() {
		return true;
	}

	@Override
	public void setIconIntoPage(int index, BookItem item) {
		if (index >= 0 && index < icons.size()) {
			icons.set(index, item);
			invalidate();
		}
	}

	@Override
	public boolean setMoveTo(int index) {
		int hole = icons.indexOf(null);
		// Targeting the cell that already holds the gap changes nothing and returns false.
		if (index < 0 || index == hole) {
			return false;
		}
		if (hole >= 0) {
			icons.remove(hole);
		}
		// The list is one shorter after the gap is removed, so the index is clamped: [A, null, B,
		// C] moved to 3 becomes [A, B, C] and then [A, B, C, null].
		icons.add(Math.min(index, icons.size()), null);
		messed = true;
		sizeChanged();
		return true;
	}

	@Override
	public void createFolderBound(int index) {
		// Only one item is highlighted at a time; 1 sets the mark on the item and -1 clears it.
		removeFolderBound();
		BookItem item = getIcon(index);
		if (item != null) {
			folderBound = index;
			item.setIsAboveFolder(1);
			invalidate();
		}
	}

	@Override
	public void removeFolderBound() {
		BookItem item = getIcon(folderBound);
		if (item != null) {
			item.setIsAboveFolder(-1);
		}
		folderBound = -1;
		invalidate();
	}

	@Override
	public void clearUp(BookItem app) {
		// A non-null app fills the gap, or is appended when there is no gap; null only closes the
		// gap.
		int hole = icons.indexOf(null);
		if (app != null) {
			if (hole >= 0) {
				icons.set(hole, app);
			} else {
				icons.add(app);
			}
		} else if (hole >= 0) {
			icons.remove(hole);
		}
		// 书都移走了的文件夹不再显示
		for (Iterator<BookItem> it = icons.iterator(); it.hasNext();) {
			BookItem item = it.next();
			if (item instanceof FolderInfo && ((FolderInfo) item).getIcons().isEmpty()) {
				it.remove();
			}
		}
		sizeChanged();
	}

	@Override
	public void addToFolder(int index, BookItem app, String defaultName) {
		BookItem target = getIcon(index);
		if (target == null || app == null) {
			return;
		}
		// Dropping onto a folder appends the book; dropping onto a book replaces that cell with a
		// new folder holding the target and then the app, taking the target's order id and the
		// later of the two timestamps.
		if (target instanceof FolderInfo) {
			((FolderInfo) target).getIcons().add(app);
		} else {
			FolderInfo folder = new FolderInfo();
			folder.setTitle(defaultName);
			// The new folder's id is the current time in milliseconds as text.
			folder.setTitleID(String.valueOf(System.currentTimeMillis()));
			folder.setOrderId(target.getOrderId());
			folder.setTimeStamp(Math.max(target.getTimeStamp(), app.getTimeStamp()));
			folder.getIcons().add(target);
			folder.getIcons().add(app);
			icons.set(index, folder);
		}
		messed = true;
		invalidate();
	}

	@Override
	public void seceleInfo(int index) {
		BookItem item = getIcon(index);
		// Only books toggle; folders themselves cannot be selected.
		if (item != null && !(item instanceof FolderInfo)) {
			item.IsSecele = !item.IsSecele;
			selectionChanged();
		}
	}

	/** 选中所有书，包括文件夹里的 */
	public void seceleAllInfo() {
		for (BookItem item : icons) {
			if (item instanceof FolderInfo) {
				for (BookItem child : ((FolderInfo) item).getIcons()) {
					child.IsSecele = true;
				}
			} else if (item != null) {
				item.IsSecele = true;
			}
		}
		selectionChanged();
	}

	/** 从书架和数据库删除选中的书 */
	public void deleteChooseInfo() {
		List<BookItem> all = new ArrayList<BookItem>();
		for (BookItem item : icons) {
			if (item instanceof FolderInfo) {
				all.addAll(((FolderInfo) item).getIcons());
			} else if (item != null) {
				all.add(item);
			}
		}
		boolean deleted = false;
		// The flattened list is built first, so removing books from icons or from folders does not
		// disturb this loop. Each selected book is deleted from the database, from the top level
		// and from every folder.
		for (BookItem book : all) {
			if (book.IsSecele) {
				AppData.getDataHelper().deleteBook(book.id);
				icons.remove(book);
				for (BookItem item : icons) {
					if (item instanceof FolderInfo) {
						((FolderInfo) item).getIcons().remove(book);
					}
				}
				deleted = true;
			}
		}
		if (!deleted) {
			return;
		}
		messed = true;
		// clearUp(null) closes any gap, drops folders left empty and recomputes the size.
		clearUp(null);
		if (icons.isEmpty()) {
			// 书架空了：重新读取，显示空书架
			getContext().sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
		}
	}

	/** 读过的书移到最前，进度取广播带来的 */
	public void stickBookInfo(BookItem book) {
		// Matches by id among top-level books and folder children, and moves the whole top-level
		// entry to the front, so reading a book inside a folder brings the folder first. Only the
		// first matching entry is moved.
		for (int i = 0; i < icons.size(); i++) {
			BookItem item = icons.get(i);
			BookItem found = null;
			if (item instanceof FolderInfo) {
				for (BookItem child : ((FolderInfo) item).getIcons()) {
					if (child.id == book.id) {
						found = child;
					}
				}
			} else if (item != null && item.id == book.id) {
				found = item;
			}
			if (found != null) {
				found.lastChapterPos = book.lastChapterPos;
				found.lastPosition = book.lastPosition;
				found.isUpdate = book.isUpdate;
				found.timeStamp = book.timeStamp;
				icons.remove(i);
				icons.add(0, item);
				messed = true;
				invalidate();
				return;
			}
		}
	}

	private void selectionChanged() {
		invalidate();
		getContext().sendBroadcast(new Intent("choose_info_shelf"));
	}

	private void sizeChanged() {
		// The folder grid leaves lc's item count alone, because that count sets the shelf page
		// height.
		if (!(this instanceof FolderContentView)) {
			lc.setItemCount(icons.size());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = Math.max(1, width / lc.itemWidth);
		// Ceiling rows times itemHeight: 7 items in 3 columns with itemHeight 480 give 1440.
		int height = (icons.size() + columns - 1) / columns * lc.itemHeight;
		if (jiggling) {
			// 给底部操作栏留位置
			height += lc.dpToPixel(56);
		}
		// For EXACTLY or AT_MOST specs the height is raised to the spec size, so an empty page
		// still fills it; an UNSPECIFIED spec keeps the content height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < icons.size(); i++) {
			BookItem item = icons.get(i);
			if (item == null) {
				continue;
			}
			Point cell = cellLocation(i);
			int x = cell.x + lc.fullMarginLeftBlackCircle / 2;
			int y = cell.y + lc.cMarginTop;
			canvas.save();
			if (jiggling) {
				// 编辑状态下轻轻摆动，相邻格子方向相反
				float angle = (float) Math.sin(now / 60.0 + i) * 1.5f;
				canvas.rotate(i % 2 == 0 ? angle : -angle, x + lc.iconWidth / 2, y + lc.iconHeight / 2);
			}
			if (i == folderBound) {
				// The highlight is drawn 1.2 times the size and moved up and left; the vertical
				// shift follows the aspect ratio: iconWidth 216 gives a grow of 21 and 21*288/216
				// = 28 upward.
				int grow = lc.iconWidth / 10;
				item.drawFolderBound(lc, pp, canvas, x - grow, y - grow * lc.iconHeight / lc.iconWidth, iconPaint,
						1.2f);
			}
			item.drawBoundIcon(lc, pp, canvas, x, y, textPaint, iconPaint);
			if (item.isUpdate == 1) {
				item.drawIconUpData(lc, pp, canvas, x, y);
			}
			if (item.onlineID == BookItem.ON_LOCAL_TXT && !(item instanceof FolderInfo)) {
				// The badge is placed 51*icon/127 above the cover's bottom edge, using the same
				// icon/127 scaling as the other badges.
				item.drawIconLocalTxt(lc, pp, canvas, x, y + lc.iconHeight - 51 * lc.icon / 127);
			}
			if (i == selected) {
				canvas.drawRect(x, y, x + lc.iconWidth, y + lc.iconHeight, pressPaint);
			}
			if (jiggling && !(item instanceof FolderInfo)) {
				if (item.IsSecele) {
					item.drawBlackCircleYes(lc, pp, canvas, x, y);
				} else {
					item.drawBlackCircle(lc, pp, canvas, x, y);
				}
			}
			canvas.restore();
		}
		// Redraws every 50 ms while jiggling, paused by drawStart(false).
		if (jiggling && drawing) {
			postInvalidateDelayed(50);
		}
	}
}
