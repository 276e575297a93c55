package com.quadalia.fightback.service;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the tasks it is given on one background thread, one at a time, in the order they were
 * added. The thread ends after IDLE_SECONDS without work and a new one starts with the next task.
 */
public class TaskWorker {

	private static final long IDLE_SECONDS = 60;

	private ThreadPoolExecutor mExecutor;

	public TaskWorker() {
		mExecutor = new ThreadPoolExecutor(1, 1, IDLE_SECONDS, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public void addTask(final Task task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				task.doTask();
			}
		});
	}
}
