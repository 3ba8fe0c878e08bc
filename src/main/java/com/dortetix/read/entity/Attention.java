/*
 * Holds author profile fields and a list of name-and-id Article entries, created empty so callers
 * can add at once; Article is Serializable too, so the whole object serializes.
 */
package com.dortetix.read.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Attention implements Serializable{

	private static final long serialVersionUID = 861851851378835490L;
	public String author;
	public String photoUrl;
	public int authorID;
	public String webchat;
	public String qqgroup;
	public String notice;
	public String level;
	public List<Article> articleList;
	public Attention() {
		articleList = new ArrayList<Attention.Article>();
	}
	public static class Article implements Serializable{
		private static final long serialVersionUID = -1019237504957639006L;
		public String name;
		public int id;
	}
}
