/*
 * Checks that search history keeps only the ten newest names: eleven rising timestamps evict the
 * oldest, searching an existing name refreshes its time in place, and the next new name evicts the
 * oldest remaining.
 */
package com.dortetix.read.datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortetix.read.AppData;
import com.dortetix.read.bookshelf.util.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBSearchHelperTest {

	private static BookItem search(String name, long time) {
		BookItem b = new BookItem();
		b.name = name;
		b.timeStamp = time;
		return b;
	}

	@Test
	public void historyKeepsTheTenNewestNames() {
		DBSearchHelper helper = AppData.getSearchHelper();
		for (int i = 1; i <= 11; i++) {
			helper.insertBook(search("书" + i, i));
		}
		assertEquals(10, helper.fetchPlacesCount());
		// 书1 has timestamp 1, the oldest, so it is evicted.
		assertFalse(helper.foundNameBy("书1"));
		// 再搜一次已有的名字只刷新时间，不占新的位置
		helper.insertBook(search("书2", 20));
		// 书2 now has 20, so 书3 (timestamp 3) is the oldest and makes room for 书12.
		helper.insertBook(search("书12", 21));
		assertEquals(10, helper.fetchPlacesCount());
		assertTrue(helper.foundNameBy("书2"));
		assertFalse(helper.foundNameBy("书3"));
	}
}
