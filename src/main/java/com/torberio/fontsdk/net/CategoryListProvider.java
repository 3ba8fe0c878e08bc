/*
 * Turns a category-list response into either the list of categories or one flat list of their
 * fonts, stored in the inherited obj field, and keeps the message in error on failure. The cache
 * file name is the MD5 of the URL plus a fixed suffix, so each URL has its own cache entry. Each
 * parse reports status "1" or "2" through staGetCateList.
 */
package com.torberio.fontsdk.net;

import android.content.Context;
import android.text.format.DateUtils;

import com.torberio.fontsdk.MobclickAgent;
import com.torberio.fontsdk.bean.Category;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.util.JsonUtil;
import com.torberio.fontsdk.util.MD5Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CategoryListProvider extends IHttpProvider
{
	/**
	 * When true, success stores the fonts of all categories instead of the categories themselves.
	 */
	private boolean isReturnAllFonts = false;

	private String country = "cn";

	public CategoryListProvider(Context ctx, String url)
	{
		this.ctx = ctx;
		this.url = url;
		initcache(MD5Util.getMD5Pass(url) + CACHE, CACHE_TIME);
	};

	@Override
	public void success(byte[] body)
	{
		try
		{
			String s = new String(body, "UTF-8");
			JSONObject jo = new JSONObject(s);
			String error_msg = jo.getString("error_msg");
			// Any value other than exactly "success" goes to err, and obj is left as it was.
			if (!"success".equals(error_msg))
			{
				err(error_msg);
			}
			else
			{
				String data = jo.getString("data");
				List<Category> catelist = JsonUtil.getCateByStr(data);
				MobclickAgent.staGetCateList(this.ctx, "1");
				if (this.isReturnAllFonts)
				{
					// Flatten the fonts of all categories into one de-duplicated list
					Set<Font> fontset = new HashSet<Font>();
					for (int i = 0; i < catelist.size(); i++)
					{
						Category category = catelist.get(i);
						if (category != null)
						{
							ArrayList<Font> fonts = category.getFonts();
							if ((fonts != null) && (fonts.size() > 0))
							{
								for (int j = 0; j < fonts.size(); j++)
								{
									// Fonts are tagged before entering the set, so each one
									// carries the country and the id of the category it came from.
									fonts.get(j).setCountry(this.country);
									fonts.get(j).setCategoryId(category.getCategoryId());
								}
								// The set drops fonts that Font's equals and hashCode treat as
								// equal, and the resulting list does not keep category order.
								fontset.addAll(fonts);
							}
						}
					}
					this.obj = new ArrayList<Font>(fontset);
				}
				else
				{
					this.obj = catelist;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err(e.toString());
		}
	}

	@Override
	public void err(String err)
	{
		// Records status "2" and keeps the message; obj is not touched.
		MobclickAgent.staGetCateList(this.ctx, "2");
		this.error = err;
	}

	@Override
	public void initcache(String cachefilename, long cachetime)
	{
		this.cachefilename = cachefilename;
		this.cachetime = cachetime;
	}

	public boolean isReturnAllFonts()
	{
		return isReturnAllFonts;
	}

	public void setReturnAllFonts(boolean isReturnAllFonts)
	{
		this.isReturnAllFonts = isReturnAllFonts;
	}

	private static final String CACHE = "category.dat";
	/**
	 * The cache stays fresh for 24 hours.
	 */
	private static final long CACHE_TIME = DateUtils.DAY_IN_MILLIS;

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

}
