/*
 * Opens an app's details page in an app market, with a referrer parameter appended to the market
 * URL. The two-argument form takes the referrer from the FontCenter singleton's app key. The
 * three-argument form normalizes the URL and first aims the intent at the Play Store activity. If
 * starting that fails, it falls back to a plain VIEW intent that any installed market handler may
 * take.
 */
package com.torberio.fontsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torberio.fontsdk.FontCenter;

public class MarketUtils {
    /*
     * 调整到本地应用商城应用详情
     */
    public static void jumpMarket(Context ctx, String url) {
        // The app key becomes the referrer unless it is empty or starts with "&", in which case
        // the default referrer is built.
        jumpMarket(ctx, url, FontCenter.getInstance().getAPP_APPKEY());
    }

    /**
     *
     * @param url 调整下载的包名
     * @param utm_source APPKEY反馈来源
     */
    public static void jumpMarket(Context ctx, String url, String utm_source) {
        // An empty package falls back to a fixed package name. A bare package gets the market
        // details prefix, and a URL that already has the prefix is left alone.
        if (TextUtils.isEmpty(url)) {
            url = "com.torberio.font";
        }
        if (!url.startsWith("market://details?id=")) {
            url = "market://details?id=" + url;
        }

        String utmSource = "&referrer=";
        if (TextUtils.isEmpty(utm_source) || utm_source.startsWith("&")) {
            utmSource += "utm_source%3D" + ctx.getPackageName() + "%26utm_medium%3DfontPack";
        } else {
            utmSource += utm_source;

        }
        url += utmSource;
        try {
            Uri uri = Uri.parse(url);
            Intent intent;
            ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setComponent(cn);
            ctx.startActivity(intent);
        } catch (Exception e) {
            // Reached when the explicit component cannot be started, for example when the Play
            // Store is absent and startActivity throws ActivityNotFoundException.
            jumpChinaMarket(ctx, url);
        }
    }

    /**
     * Lets the system pick any app that handles the market URI. A failure here is only logged, so
     * the caller gets no sign that nothing opened.
     */
    private static void jumpChinaMarket(Context ctx, String url) {

        Intent intent;
        try {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
