package com.dortetix.read.interfac;

/**
 * 请求结果回调：393217 成功，393218 失败
 */
public interface RequestCallbackInterface {
	void requestCode(int code);
}
