/*
 * Runs posted Runnables one at a time on its own looper thread; start must come before doRunnable,
 * since the handler is made there.
 */
package com.garlano.utils.lib;

import android.os.Handler;
import android.os.HandlerThread;

public class GarlanoWorkerThread extends HandlerThread {

	private Handler mHandler;

	public GarlanoWorkerThread() {
		super("GarlanoWorkerThread");
	}

	@Override
	public synchronized void start() {
		super.start();
		// getLooper blocks until the thread's looper exists, so the handler is ready when start
		// returns.
		mHandler = new Handler(getLooper());
	}

	public void doRunnable(Runnable runnable) {
		mHandler.post(runnable);
	}
}
