/*
 * Runs background push work on one shared pool of daemon threads named "push-async", so queued
 * work never keeps the process alive.
 */
package com.belvatro.jf.sdk.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务执行器
 */
public class ThreadExecutor {

	/**
	 * A cached pool makes new threads as needed and reuses idle ones.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "push-async");
			t.setDaemon(true);
			return t;
		}
	});

	public static void doAsync(Runnable runnable) {
		executor.execute(runnable);
	}
}
