/*
 * Keeps the Handler of whichever screen registered last, plus one TaskManager created with the
 * client, and turns callback codes into empty messages whose what is the code.
 */
package com.dortetix.read;

import android.os.Handler;

import com.dortetix.read.task.TaskManager;

/**
 * 客户端：把回调消息发给当前界面注册的 Handler，并持有后台任务管理器
 */
public class ReadClient {

	private Handler mCallBackHandler;
	private final TaskManager mTaskManager = new TaskManager();

	public void setCallBackHander(Handler handler) {
		mCallBackHandler = handler;
	}

	/**
	 * 发送回调消息，Message.what 为 code；没有注册 Handler 时不发送
	 */
	public void sendCallBackMsg(int code) {
		// The field is read once, so the null check and the send use the same Handler even if it
		// is replaced meanwhile.
		Handler handler = mCallBackHandler;
		if (handler != null) {
			handler.sendEmptyMessage(code);
		}
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}
}
