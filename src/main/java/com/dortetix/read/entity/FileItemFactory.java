/*
 * Builds a FileItem for the import-book screen from a File. A directory gets type 1 and a count of
 * its children. Any other file gets type 2, its byte length and a shelf state.
 */
package com.dortetix.read.entity;

import com.dortetix.read.AppData;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.util.BroswerFileFliter;

import java.io.File;

public class FileItemFactory {

	public static FileItem create(File file) {
		FileItem item = new FileItem();
		item.name = file.getName();
		item.path = file.getPath();
		item.date = file.lastModified();
		if (file.isDirectory()) {
			item.type = 1;
			// 目录不能加入书架
			item.bookstate = -1;
			// Only entries accepted by BroswerFileFliter are counted; a directory that cannot be
			// listed gives null and a size of 0.
			File[] children = file.listFiles(new BroswerFileFliter());
			item.size = children == null ? 0 : children.length;
		} else {
			item.type = 2;
			item.size = file.length();
			// The state is 0 when a book with this path is already on the shelf and 1 otherwise.
			item.bookstate = onShelf(item.path) ? 0 : 1;
		}
		return item;
	}

	/** 书架上已有同一路径的书 */
	private static boolean onShelf(String path) {
		// Reads the whole shelf list from the database for every file built and compares exact
		// path strings.
		for (BookItem book : AppData.getDataHelper().getBookShelfList()) {
			if (path.equals(book.path)) {
				return true;
			}
		}
		return false;
	}
}
