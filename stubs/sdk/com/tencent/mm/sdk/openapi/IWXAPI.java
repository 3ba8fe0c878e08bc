/*
 * Stand-in for the WeChat SDK's IWXAPI (the SDK is served by no registry). Only the members the app
 * calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
