/*
 * Inserts three shelf books, two of whose names contain 记, then searches for 记 in
 * LocalSearchActivity, checks the history list after going back, and opens a result in the reader.
 */
package com.dortetix.read.search;

import static com.dortetix.read.JobTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.reading.OnlineReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {

	/** 按书名找书架上的书，搜索词进历史，点结果打开阅读页 */
	@Test
	public void findsShelfBooksByNameKeepsTheHistoryAndOpensAResult() {
		for (String name : new String[] { "山海行记", "星河旧梦", "城南小记" }) {
			BookItem book = new BookItem();
			book.name = name;
			book.onlineID = 1001;
			AppData.getDataHelper().insertBook(book);
		}
		LocalSearchActivity search = Robolectric.buildActivity(LocalSearchActivity.class).setup().get();
		type(search, R.id.search_et, "记");
		search.findViewById(R.id.search_bt).performClick();
		ListView results = (ListView) search.findViewById(R.id.search_result_lv);
		assertEquals(2, results.getAdapter().getCount());
		// Only 山海行记 and 城南小记 match, so the second result is 城南小记.
		assertEquals("城南小记", results.getAdapter().getItem(1));

		// Back returns from the results to the history list without finishing, and the term 记
		// comes first there.
		search.onBackPressed();
		ListView history = (ListView) search.findViewById(R.id.search_history_lv);
		assertEquals("记", history.getAdapter().getItem(0));

		search.findViewById(R.id.search_bt).performClick();
		// Searching again with the text still in the field and then clicking position 1 opens the
		// reader for 城南小记.
		results.performItemClick(null, 1, 1);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(OnlineReadingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("城南小记", ((BookItem) started.getParcelableExtra("BookItem")).name);
	}
}
