/*
 * Intent action strings used to tell the shelf and web screens to refresh; senders and receivers
 * must use the same constant.
 */
package com.dortetix.read.util;

public class BroadcastReceiverAction {
	/** 与服务器同步书架 */
	public static final String upDataServerShelf = "com.dortetix.read.action.UPDATA_SERVER_SHELF";
	/** 书架有新书，从数据库重新读取 */
	public static final String upDataShelfAddBook = "com.dortetix.read.action.UPDATA_SHELF_ADD_BOOK";
	/** 把一本书移到书架最前（extra "BookItem"） */
	public static final String updataShelf = "com.dortetix.read.action.UPDATA_SHELF";
	/** 刷新网页 */
	public static final String refreshWebView = "com.dortetix.read.action.REFRESH_WEBVIEW";
}
