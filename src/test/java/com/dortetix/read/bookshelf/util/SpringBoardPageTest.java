/*
 * Tests the shelf grid page on its own: four icons (a book, a two-book folder, two books) are laid
 * out at exactly columns cells wide, then press hit tests, a drag-to-gap reorder and a
 * drop-on-cover merge are checked. A drag is modelled as setIconIntoPage(index, null) leaving an
 * empty slot, a dragHitTest that picks a target, then setMoveTo or addToFolder, and finally
 * clearUp.
 */
package com.dortetix.read.bookshelf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpringBoardPageTest {

	private static BookItem book(int id, String name) {
		BookItem b = new BookItem();
		b.id = id;
		b.name = name;
		b.onlineID = BookItem.ON_LOCAL_TXT;
		return b;
	}

	/** 格子中间（封面中心）的内容坐标 */
	private static Point centre(LayoutCalculator lc, IPageView page, int index) {
		// Offsets the cell origin by half the left margin plus half the icon width, and by the top
		// margin plus half the icon height, so the point lands on the cover and not in a gap.
		Point p = page.getIconLocation(index);
		return new Point(p.x + lc.fullMarginLeftBlackCircle / 2 + lc.iconWidth / 2,
				p.y + lc.cMarginTop + lc.iconHeight / 2);
	}

	@Test
	public void gridHitTestsReordersAndMakesFolders() {
		Context context = RuntimeEnvironment.getApplication();
		LayoutCalculator lc = new LayoutCalculator(context);
		ObjectPool pp = new ObjectPool(context, lc);
		FolderInfo folder = new FolderInfo();
		folder.setTitle("文件夹");
		folder.getIcons().add(book(2, "乙"));
		folder.getIcons().add(book(3, "丙"));
		BookItem a = book(1, "甲");
		BookItem d = book(4, "丁");
		BookItem e = book(5, "戊");
		SpringBoardPage page = new SpringBoardPage(context);
		page.init(lc, pp);
		page.setIcons(new BookItem[] { a, folder, d, e });
		int width = lc.itemWidth * LayoutCalculator.columns;
		page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Height is the ceiling of 4 / columns item heights, e.g. (4 + 3 - 1) / 3 = 2 rows if
		// columns were 3.
		page.layout(0, 0, width, page.getMeasuredHeight());
		// 4 个格子排成两行（每行 columns 个）
		assertEquals(lc.itemHeight * ((4 + LayoutCalculator.columns - 1) / LayoutCalculator.columns),
				page.getMeasuredHeight());
		page.draw(new Canvas(Bitmap.createBitmap(width, page.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

		// 按下：命中第 1 格的文件夹，空白处为 -1
		HitTestResult hit = new HitTestResult();
		Point c1 = centre(lc, page, 1);
		page.pressHitTest(c1.x, c1.y, hit);
		assertEquals(1, hit.index);
		page.select(hit.index);
		assertSame(folder, page.getSelectedApp());
		// Five item heights down lies below every row, so nothing is hit.
		page.pressHitTest(width - 1, lc.itemHeight * 5, hit);
		assertEquals(-1, hit.index);

		// 拖起“戊”：留下空位；拖到第 0 格的格缝处，空位移过去，落下后“戊”在最前
		page.setIconIntoPage(3, null);
		// Point (1, 1) is in cell 0's margin, outside its cover, so the hit means a gap and inIcon
		// stays false, which leads to a reorder.
		assertEquals(0, page.dragHitTest(1, 1, hit, false));
		assertFalse(hit.inIcon);
		assertTrue(page.setMoveTo(hit.index));
		// clearUp(e) puts 戊 into the slot now at 0, giving 戊, 甲, folder, 丁.
		page.clearUp(e);
		assertSame(e, page.getIcon(0));
		assertSame(a, page.getIcon(1));
		assertTrue(page.isMessed());

		// 拖起“丁”放到“甲”的封面上：合成新文件夹，空位去掉
		page.setIconIntoPage(3, null);
		Point c = centre(lc, page, 1);
		// Cell 1 now holds 甲; hitting its cover centre sets inIcon, which selects a merge.
		page.dragHitTest(c.x, c.y, hit, false);
		assertEquals(1, hit.index);
		assertTrue(hit.inIcon);
		page.addToFolder(hit.index, d, "文件夹");
		// clearUp(null) removes the empty slot, leaving three icons, so index 3 reads null.
		page.clearUp(null);
		assertEquals(3, page.icons.size());
		FolderInfo made = (FolderInfo) page.getIcon(1);
		assertEquals(2, made.getType());
		assertSame(a, made.getIcons().get(0));
		assertSame(d, made.getIcons().get(1));
		assertNull(page.getIcon(3));
	}
}
