/*
 * Reads the log file at getLOG_FONT_PATH line by line and posts its whole text as UTF-8 to a fixed
 * endpoint tagged with the device's duid. If the file does not exist, nothing is sent.
 */
package com.torberio.fontsdk.net;

import android.content.Context;

import com.torberio.fontsdk.MobclickAgent;
import com.torberio.fontsdk.http.HttpRequestService;
import com.torberio.fontsdk.util.CommonUtils;
import com.torberio.fontsdk.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Uploads the local log file and deletes it once the server accepts it.
 */
public class SDKLogThread extends Thread
{

	public SDKLogThread(Context context)
	{
		this.context = context;
	}

	private String url;
	private Context context;

	@Override
	public void run()
	{
		// The URL is built on each run, so the duid is read at upload time.
		url = "http://dc.example/api.php?type=operate&duid=" + CommonUtils.getDuis(context);
		String path = MobclickAgent.getLOG_FONT_PATH();
		StringBuffer json = new StringBuffer();
		File file = new File(path);
		if (file.exists())
		{
			String temp;
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
				while ((temp = br.readLine()) != null)
				{
					// readLine strips line endings, so each line gets "\n" back and the body
					// always ends with a newline.
					json.append(temp).append("\n");
				}
			}
			catch (Exception e)
			{
				// A read error is logged and nothing is posted: the file stays for a later run.
				e.printStackTrace();
				return;
			}
			finally
			{
				IOUtils.closeStream(br);
			}
			String str = json.toString();
			try
			{
				HttpRequestService requestService = new HttpRequestService(context);
				String st = requestService.sendPostRequest(url, str, "UTF-8");
				// Any other reply, or an exception, keeps the file, so the next run sends its full
				// contents again.
				if ("success".equals(st))
				{
					file.delete();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
