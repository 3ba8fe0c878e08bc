/*
 * Stand-in for Umeng social's UMImage (the SDK is served by no registry): the picture of a share,
 * given by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
