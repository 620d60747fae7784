/*
 * Registers one shared instance as the process-wide uncaught exception handler. Every uncaught
 * throwable is logged under the QWCrash tag. Only throwables from the main looper's thread are
 * forwarded to the handler saved by init, so a failing worker thread no longer ends the process.
 */
package com.QW.CrazyFishBase;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

/**
 * ANR容错库: 记下未捕获的异常; 工作线程上的异常不再结束游戏, 主线程上的交给原来的处理者
 *
 */
public class QWCrash implements Thread.UncaughtExceptionHandler {
	private static QWCrash instance = null;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized QWCrash Instance() {
		if (instance == null) {
			instance = new QWCrash();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a second registration keeps the first saved handler; saving this instance as
		// defaultHandler would make main-thread errors call back into themselves forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("QWCrash", "线程 " + thread.getName() + " 未捕获的异常", ex);
		if (thread == Looper.getMainLooper().getThread() && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
