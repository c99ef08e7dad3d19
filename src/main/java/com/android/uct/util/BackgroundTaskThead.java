/*
 * Runs its own looper thread that executes Runnables queued through delayRun, which cancelRun can
 * remove, until doStop quits the loop. The constructor starts the thread itself, and the looper
 * and handler are created on that thread under lock, so callers can block in waitForStarted until
 * they exist.
 */
package com.android.uct.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 后台任务处理线程
 */
public class BackgroundTaskThead extends Thread implements Handler.Callback {
	private Looper myLooper = null;
	private Handler msgHander = null;
	private volatile boolean isStoped = false;
	private Object lock = new Object();

	public void doStop() {
		synchronized (lock) {
			isStoped = true;
			if (myLooper != null) {
				myLooper.quit();
			}
		}
	}

	public BackgroundTaskThead() {
		super();
		isStoped = false;
		setName("AudioDeviceTaskThread");
		// Starting here means the handler may not exist yet when the constructor returns; until
		// run creates it, delayRun drops its Runnable and cancelRun does nothing.
		start();
	}

	public void delayRun(int delayMs, Runnable run) {
		synchronized (lock) {
			if (msgHander != null) {
				if (delayMs <= 0)
					msgHander.post(run);
				else
					msgHander.postDelayed(run, delayMs);
			}
		}
	}

	public void cancelRun(Runnable run) {
		synchronized (lock) {
			if (msgHander != null) {
				msgHander.removeCallbacks(run);
			}
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (lock) {
			myLooper = Looper.myLooper();
			msgHander = new Handler(myLooper, this);
			lock.notifyAll();
		}
		try {
			Looper.loop();
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	void waitForStarted() {
		synchronized (lock) {
			try {
				if (msgHander == null) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		return true;
	}
}
