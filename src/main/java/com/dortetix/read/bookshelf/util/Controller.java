/*
 * Callbacks for a bookshelf view: loading items, removal, clicks, synchronizing.
 */
package com.dortetix.read.bookshelf.util;

import java.util.List;

public interface Controller {
	void initData(List<BookItem> items);
	void onAppRemove(BookItem application);
	void onAppClick(BookItem application);
	void onSynchronize();
}
