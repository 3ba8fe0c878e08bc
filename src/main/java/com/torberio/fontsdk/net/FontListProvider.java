/*
 * Parses a font-list response into Font objects, tags each with country "cn" and the configured
 * category id, and stores them in the inherited obj field. Unlike the category provider it does
 * not check error_msg, so only decoding and parsing failures become errors. An empty result or a
 * failure clears the cache.
 */
package com.torberio.fontsdk.net;

import android.content.Context;
import android.text.format.DateUtils;

import com.torberio.fontsdk.MobclickAgent;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.util.JsonUtil;
import com.torberio.fontsdk.util.MD5Util;

import java.util.List;

import org.json.JSONObject;

public class FontListProvider extends IHttpProvider
{
	public FontListProvider(Context ctx, String url)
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
			String data = jo.getString("data");
			List<Font> list = JsonUtil.getFontByStr(data);
			MobclickAgent.staGetFontList(this.ctx, "1");
			// An empty or missing list empties the cache, so that response is not served again for
			// a day.
			if (list == null || list.size() == 0)
			{
				obj = null;
				cleanCache();
			}
			else
			{
				for (int i = 0; i < list.size(); i++)
				{
					list.get(i).setCountry("cn");
					list.get(i).setCategoryId(categoryId);
				}
			}
			obj = list;
		}
		catch (Exception e)
		{
			cleanCache();
			err(e.toString());
			e.printStackTrace();
		}

	}

	@Override
	public void err(String err)
	{
		MobclickAgent.staGetFontList(this.ctx, "2");
		this.error = err;
	}

	@Override
	public void initcache(String cachefilename, long cachetime)
	{
		this.cachefilename = cachefilename;
		this.cachetime = cachetime;
	}

	private static final String CACHE = "fontlist.dat";
	/**
	 * The cache stays fresh for 24 hours.
	 */
	private static final long CACHE_TIME = DateUtils.DAY_IN_MILLIS;
	/**
	 * Defaults to empty, so fonts get an empty category id unless setCategoryId is called before
	 * the response is parsed.
	 */
	private String categoryId = "";

	public String getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(String categoryId)
	{
		this.categoryId = categoryId;
	}

}
