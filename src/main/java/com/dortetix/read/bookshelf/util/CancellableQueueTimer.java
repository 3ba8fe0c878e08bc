/*
 * Wraps one Handler.postDelayed call in an object the caller can keep and use to cancel it.
 */
package com.dortetix.read.bookshelf.util;

import android.os.Handler;

/**
 * 创建即开始计时，delay 毫秒后在 handler 线程上运行；cancel 之后不再运行，运行过后 cancel 无作用
 */
public class CancellableQueueTimer {

	private final Handler handler;
	private final Runnable task;

	public CancellableQueueTimer(Handler handler, int delay, Runnable task) {
		this.handler = handler;
		this.task = task;
		handler.postDelayed(task, delay);
	}

	public void cancel() {
		// removeCallbacks matches by Runnable identity, so any other pending posts of the same
		// task object on this handler are removed too.
		handler.removeCallbacks(task);
	}
}
