package com.torberio.fontsdk.bean;

/**
 * 字体的下载状态
 */
public enum FontStatus {
	NONE, // 未下载
	PREPARE, // 准备下载
	WAIT, // 等待
	PROCESS, // 下载中
	PAUSE, // 已暂停
	CANCEL, // 已取消
	FAILED, // 下载失败
	SUCCESS, // 本次下载完成
	LOCAL // 本地已有
}
