/*
 * Runs each CallBackTask on a cached thread pool and keeps it in a shared list until it finishes.
 * The list has its own lock, and delTask and delAllTask search it to cancel tasks by name or all
 * at once.
 */
package com.dortetix.read.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务管理：任务在工作线程执行，可按名字取消
 */
public class TaskManager {

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final List<CallBackTask> mTasks = new ArrayList<CallBackTask>();

	public void addTask(final CallBackTask task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Removed in finally, so a task that throws still leaves the list.
					task.run();
				} finally {
					synchronized (mTasks) {
						mTasks.remove(task);
					}
				}
			}
		});
	}

	/**
	 * 取消同名的任务：未开始的不再执行
	 */
	public void delTask(String name) {
		synchronized (mTasks) {
			for (CallBackTask task : mTasks) {
				if (task.getName().equals(name)) {
					task.cancel();
				}
			}
		}
	}

	public void delAllTask() {
		synchronized (mTasks) {
			for (CallBackTask task : mTasks) {
				task.cancel();
			}
			mTasks.clear();
		}
	}
}
