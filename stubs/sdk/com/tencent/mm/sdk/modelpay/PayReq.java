/*
 * Stand-in for the WeChat SDK's PayReq (the SDK is served by no registry): a pay request's fields.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
