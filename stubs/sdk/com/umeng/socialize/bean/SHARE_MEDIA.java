/*
 * Stand-in for Umeng social's SHARE_MEDIA (the SDK is served by no registry): the share targets.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
