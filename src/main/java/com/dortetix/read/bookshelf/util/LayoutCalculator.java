/*
 * Derives all grid sizes from the frame width, the body height, the screen density and the item
 * count, and compute() recalculates every value whenever one of these changes. It starts from the
 * full screen size and is refined by layoutReady and setBodyHight. rows and columns are static, so
 * the instance that computed last sets them for every user.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 书架网格的尺寸：列数、每格大小、封面大小、文字位置和页面高度。
 * 格子 (cell) 宽 itemWidth、高 itemHeight；封面在格子内左边距 fullMarginLeftBlackCircle/2，
 * 上边距 cMarginTop；书名基线在封面顶部下方 textTop 处。
 */
public class LayoutCalculator {

	/** 一屏可见的行数 */
	public static int rows = 3;
	/** 列数，由框架宽度决定 */
	public static int columns = 3;

	/** 封面宽度，也是角标缩放的基准（角标按 N*icon/127 缩放） */
	public int icon;
	public int iconWidth;
	public int iconHeight;
	/** 书名基线到封面顶部的距离 */
	public int textTop;
	/** 格子宽高 */
	public int itemWidth;
	public int itemHeight;
	/** 格子内封面左右边距之和（左右各一半，给左上角的选择圆圈留位置） */
	public int fullMarginLeftBlackCircle;
	/** 格子内封面的上边距 */
	public int cMarginTop;
	/** 页面初始高度 */
	public int height;

	private final float density;
	private int frameWidth;
	private int bodyHight;
	private int itemCount;

	public LayoutCalculator(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		frameWidth = dm.widthPixels;
		bodyHight = dm.heightPixels;
		compute();
	}

	/**
	 * 框架布局完成后按它的宽高重算
	 */
	public void layoutReady(View frame) {
		// A zero size before layout is ignored, and the previous value is kept.
		if (frame.getWidth() > 0) {
			frameWidth = frame.getWidth();
		}
		if (frame.getHeight() > 0) {
			bodyHight = frame.getHeight();
		}
		compute();
	}

	/**
	 * 顶部菜单以下的主体高度
	 */
	public void setBodyHight(int bodyHight) {
		// A non-positive height is ignored, but compute still runs.
		if (bodyHight > 0) {
			this.bodyHight = bodyHight;
		}
		compute();
	}

	/**
	 * 书架上的格子数，页面高度随行数增长
	 */
	public void setItemCount(int count) {
		itemCount = count;
		compute();
	}

	/**
	 * 书架的滚动位置：格子按内容坐标计算，用不到它
	 */
	public void setScrollPointY(int scrollPointY) {
	}

	private void compute() {
		// Example: a 1080-pixel frame at density 3 is 360dp, so there are 3 columns of 360 pixels,
		// covers are 216 by 288, the margin sum is 144, cMarginTop is 14040/127/3 + 12 = 36 + 12 =
		// 48, and itemHeight is 48 + 288 + 144 = 480.
		int widthDp = (int) (frameWidth / density);
		// There are at least three columns, and a wider frame adds one column for each 120dp.
		columns = Math.max(3, widthDp / 120);
		itemWidth = frameWidth / columns;
		iconWidth = itemWidth * 3 / 5;
		iconHeight = iconWidth * 4 / 3;
		icon = iconWidth;
		fullMarginLeftBlackCircle = itemWidth - iconWidth;
		// 选择圆圈高出封面三分之一（65*icon/127/3），再留 4dp
		cMarginTop = 65 * icon / 127 / 3 + dpToPixel(4);
		textTop = iconHeight + dpToPixel(16);
		// 封面、两行书名、下边距
		itemHeight = cMarginTop + iconHeight + dpToPixel(48);
		// There is at least one row, even when the body is shorter than a cell.
		rows = Math.max(1, bodyHight / itemHeight);
		height = getNormalHigit();
	}

	/**
	 * 书名换行的宽度
	 */
	public int getIconWidth() {
		return iconWidth;
	}

	/**
	 * 书名截断的宽度：从封面左边到格子右边距的一半
	 */
	public int getItemWidth() {
		return iconWidth + fullMarginLeftBlackCircle / 2;
	}

	private int contentHight() {
		// Ceiling division: 7 items in 3 columns need 3 lines.
		int lines = (itemCount + columns - 1) / columns;
		return lines * itemHeight;
	}

	/**
	 * 非编辑状态的页面高度：至少一屏
	 */
	public int getNormalHigit() {
		return Math.max(bodyHight, contentHight());
	}

	/**
	 * 编辑状态的页面高度：多出底部操作栏的高度
	 */
	public int getMaxHigit() {
		// The extra 56dp matches what SpringBoardPage adds to its height while jiggling.
		return Math.max(bodyHight, contentHight() + dpToPixel(56));
	}

	public int dpToPixel(int dp) {
		return Math.round(dp * density);
	}
}
