/*
 * Searches the books on the shelf for names that contain the query and keeps a search history. Two
 * views share the screen. The history view is shown at start, after clearing and on back, and the
 * result view is shown after a search. Each non-empty search is first saved through the search
 * helper as a BookItem holding only the name and a millisecond timestamp. The shelf list from the
 * data helper is then filtered, and tapping a result opens OnlineReadingActivity with that
 * BookItem.
 */
package com.dortetix.read.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.reading.OnlineReadingActivity;
import com.dortetix.read.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书架搜索：按书名找书架上的书，保存并显示搜索历史，点结果打开阅读页。
 */
public class LocalSearchActivity extends BaseActivity {

	private EditText mSearchEt;
	private View mHistoryLayout, mResultLayout, mEmptyTv;
	private ArrayAdapter<String> mHistoryAdapter, mResultAdapter;
	/**
	 * Filled in the same order as the names in mResultAdapter, so a tapped row index picks the
	 * matching BookItem.
	 */
	private List<BookItem> mResultList = new ArrayList<BookItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mHistoryLayout = findViewById(R.id.search_history_ll);
		mResultLayout = findViewById(R.id.search_result_ll);
		mEmptyTv = findViewById(R.id.search_empty_tv);
		ListView historyLv = (ListView) findViewById(R.id.search_history_lv);
		ListView resultLv = (ListView) findViewById(R.id.search_result_lv);
		mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mResultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		historyLv.setAdapter(mHistoryAdapter);
		resultLv.setAdapter(mResultAdapter);

		findViewById(R.id.search_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The query is trimmed, so input made only of spaces counts as empty.
				search(mSearchEt.getText().toString().trim());
			}
		});
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(mSearchEt.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_clear_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every history entry through the helper, then reloads the list so the
				// empty history is shown.
				AppData.getSearchHelper().detelAlldata();
				showHistory();
			}
		});
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A history tap fills the box and runs the same search, which calls insertBook
				// again with a new timestamp.
				String name = mHistoryAdapter.getItem(position);
				mSearchEt.setText(name);
				search(name);
			}
		});
		resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LocalSearchActivity.this, OnlineReadingActivity.class);
				intent.putExtra("BookItem", mResultList.get(position));
				startActivity(intent);
			}
		});
		showHistory();
	}

	/** 搜索历史，最近的在前 */
	private void showHistory() {
		List<BookItem> list = AppData.getSearchHelper().getSearchList();
		// Sorts newest first. The comparator returns 1 when lhs is older, so a stamp of 200 sorts
		// before 100. Collections.sort is stable, so equal stamps keep their stored order.
		Collections.sort(list, new Comparator<BookItem>() {
			@Override
			public int compare(BookItem lhs, BookItem rhs) {
				return lhs.timeStamp < rhs.timeStamp ? 1 : (lhs.timeStamp == rhs.timeStamp ? 0 : -1);
			}
		});
		mHistoryAdapter.clear();
		for (BookItem item : list) {
			mHistoryAdapter.add(item.name);
		}
		mHistoryLayout.setVisibility(View.VISIBLE);
		mResultLayout.setVisibility(View.GONE);
	}

	private void search(String key) {
		// Empty input is refused with a toast, and the history view is shown instead of an empty
		// result list.
		if (TextUtils.isEmpty(key)) {
			showToast("请输入书名", Toast.LENGTH_SHORT);
			showHistory();
			return;
		}
		BookItem history = new BookItem();
		history.name = key;
		history.timeStamp = System.currentTimeMillis();
		AppData.getSearchHelper().insertBook(history);

		mResultList.clear();
		mResultAdapter.clear();
		for (BookItem item : AppData.getDataHelper().getBookShelfList()) {
			// Case-sensitive substring match, and books with a null name are skipped. The key
			// "sea" matches "The sea" but not "Sea".
			if (item.name != null && item.name.contains(key)) {
				mResultList.add(item);
				mResultAdapter.add(item.name);
			}
		}
		// The empty notice is shown only when nothing matched.
		mEmptyTv.setVisibility(mResultList.isEmpty() ? View.VISIBLE : View.GONE);
		mHistoryLayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back from the results returns to the history view; only from the history view does it
		// leave the screen.
		if (mResultLayout.getVisibility() == View.VISIBLE) {
			showHistory();
		} else {
			super.onBackPressed();
		}
	}
}
