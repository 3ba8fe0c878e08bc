/*
 * Builds an overlay with a single-line EditText for the folder name at the top and, below it, a
 * FolderScrollView holding a FolderContentView, using margins scaled by screen density. onReday
 * must be called with the shelf's LayoutCalculator and ObjectPool before the grid can measure or
 * draw, and it binds the grid to the FolderInfo's own book list. The jiggle state is mirrored into
 * the grid. doneEditingFolderName writes the name back to the folder and its books, and
 * upDataOrder writes the books' folder, name and order to the database.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dortetix.read.AppData;

import java.util.List;

/**
 * 打开的文件夹：上方是可改名的文件夹名，下方是可滚动的格子。
 * 触摸都交给书架的触摸层处理，只有按在文件夹名上的才留给输入框。
 */
public class FolderView extends FrameLayout {

	public EditText mFolderName;
	private final FolderInfo folderInfo;
	private final FolderScrollView scrollView;
	private final FolderContentView contentView;
	private boolean jiggling;
	private boolean nameTouch;

	public FolderView(Context context, FolderInfo folderInfo) {
		super(context);
		this.folderInfo = folderInfo;
		// Being focusable in touch mode lets requestFocus in doneEditingFolderName take focus away
		// from the name field.
		setFocusableInTouchMode(true);
		float density = getResources().getDisplayMetrics().density;

		mFolderName = new EditText(context);
		mFolderName.setSingleLine(true);
		mFolderName.setGravity(Gravity.CENTER);
		mFolderName.setTextColor(Color.WHITE);
		mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mFolderName.setBackgroundColor(Color.TRANSPARENT);
		mFolderName.setText(folderInfo.name);
		LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nameParams.topMargin = (int) (24 * density);
		nameParams.leftMargin = nameParams.rightMargin = (int) (16 * density);
		addView(mFolderName, nameParams);

		scrollView = new FolderScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		contentView = new FolderContentView(context);
		scrollView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The grid starts 80dp down, below the name field at 24dp; getTranslateTop reports this
		// offset so the touch layer can convert its coordinates to grid coordinates.
		scrollParams.topMargin = (int) (80 * density);
		scrollParams.bottomMargin = (int) (16 * density);
		addView(scrollView, scrollParams);
	}

	/** 后两个参数未用 */
	public void onReday(LayoutCalculator lc, ObjectPool pp, int x, int y) {
		// init comes first because the grid reads lc when it measures and draws.
		contentView.init(lc, pp);
		contentView.setIcons(folderInfo.getIcons());
		mFolderName.setText(folderInfo.name);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The decision is made only on ACTION_DOWN and kept for the rest of the gesture, so a drag
		// that starts on the name keeps going to the EditText after it leaves the field, and one
		// that starts elsewhere is refused throughout.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			nameTouch = ev.getY() >= mFolderName.getTop() && ev.getY() < mFolderName.getBottom()
					&& ev.getX() >= mFolderName.getLeft() && ev.getX() < mFolderName.getRight();
		}
		// Returning false reports the event as not consumed by this view, which leaves it to the
		// shelf's touch handling.
		return nameTouch && super.dispatchTouchEvent(ev);
	}

	public void jiggle() {
		jiggling = true;
		contentView.jiggle();
	}

	public void unJiggle() {
		jiggling = false;
		contentView.unJiggle();
	}

	public boolean isJiggling() {
		return jiggling;
	}

	/** 排序变化后重新布局 */
	public void initLayout() {
		contentView.requestLayout();
		contentView.invalidate();
	}

	public FolderScrollView getScrollView() {
		return scrollView;
	}

	public FolderContentView getContentView() {
		return contentView;
	}

	/** 格子区域在触摸层中的左边 */
	public int getTranslateLeft() {
		// Both values are relative to this FrameLayout, because the scroll view is its direct
		// child.
		return scrollView.getLeft();
	}

	/** 格子区域在触摸层中的上边 */
	public int getTranslateTop() {
		return scrollView.getTop();
	}

	/** save 为 true 时把输入的名字记到文件夹和其中的书上，否则恢复原名 */
	public void doneEditingFolderName(boolean save) {
		// The text is trimmed, so a name made only of spaces counts as empty and the old name is
		// restored.
		String text = mFolderName.getText().toString().trim();
		if (save && !TextUtils.isEmpty(text)) {
			folderInfo.setTitle(text);
			for (BookItem book : folderInfo.getIcons()) {
				// Null entries are the empty slot of a drag in progress.
				if (book != null) {
					book.folderName = text;
				}
			}
		}
		// The field is reset from folderInfo.name in both cases; after a save this is the trimmed
		// text.
		mFolderName.setText(folderInfo.name);
		requestFocus();
	}

	/** 把文件夹里的书、名字和顺序写进数据库 */
	public void upDataOrder() {
		List<BookItem> books = folderInfo.getIcons();
		// folderOrder is the list index, so an empty slot shifts nothing: [A, null, B] gives A
		// order 0 and B order 2.
		for (int i = 0; i < books.size(); i++) {
			BookItem book = books.get(i);
			if (book == null) {
				continue;
			}
			book.folderID = folderInfo.nameID;
			book.folderName = folderInfo.name;
			book.folderOrder = i;
			// Every book takes the folder's orderId, so all books in a folder share the folder's
			// place on the shelf.
			book.orderId = folderInfo.orderId;
			AppData.getDataHelper().updateFolderOrder(book.id, folderInfo.orderId, folderInfo.name,
					folderInfo.nameID, i);
		}
	}
}
