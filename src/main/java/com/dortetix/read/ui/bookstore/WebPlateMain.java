package com.dortetix.read.ui.bookstore;

/**
 * 社区页：与书城页同样的网页页面，加载社区版块地址
 */
public class WebPlateMain extends BookstoreMain {
}
