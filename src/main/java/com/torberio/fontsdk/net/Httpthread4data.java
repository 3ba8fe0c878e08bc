/*
 * Runs one provider request on its own thread: cached bytes are used if present; otherwise a GET
 * is made with the provider's URL and contentMap, and its result is passed to savecache. Then
 * either onSuccess or onErr is called.
 */
package com.torberio.fontsdk.net;

import com.torberio.fontsdk.http.HttpRequestService;

import org.apache.http.HttpException;

class Httpthread4data extends Thread
{

	private IHttpProvider provider;

	Httpthread4data(IHttpProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public void run()
	{
		// Prefer cached data; fetch from the network only when nothing is cached
		byte[] jsonstr = provider.getLocalData();
		String errormsg = "";
		if (jsonstr == null)
		{
			HttpRequestService httpservice = new HttpRequestService(provider.getCtx());
			try
			{
				jsonstr = httpservice.doGet(provider.url, provider.contentMap);
			}
			catch (HttpException e)
			{
				provider.cleanCache();
				e.printStackTrace();
				errormsg = e.getMessage();
			}
			provider.savecache(jsonstr);
		}
		// errormsg stays empty when the GET returns null without throwing.
		if (jsonstr == null)
		{
			provider.onErr(errormsg);
		}
		else
		{
			provider.onSuccess(jsonstr);
		}
	}
}
