/*
 * A named runnable with a cancel flag. The flag is volatile so other threads see it, and run skips
 * doTask when it was set before run starts; a task that is already running is not stopped.
 */
package com.dortetix.read.task;

/**
 * 后台任务，由 ReadClient 的任务管理器在工作线程执行，按名字取消
 */
public abstract class CallBackTask implements Runnable {

	private final String name;
	private volatile boolean cancelled;

	public CallBackTask(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (!cancelled) {
			doTask();
		}
	}

	protected abstract void doTask();
}
