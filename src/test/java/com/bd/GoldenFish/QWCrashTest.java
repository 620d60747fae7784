/*
 * Checks the uncaught exception handling installed when MainActivity launches. A recording handler
 * is installed first, so that init saves it as the earlier handler. A worker thread then throws,
 * and a main-thread exception is passed straight to the installed handler. The original handler is
 * restored at the end so other tests are not affected.
 */
package com.bd.GoldenFish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QWCrashTest {

	@Test
	public void workerExceptionsAreLoggedAndMainThreadOnesReachTheEarlierHandler() throws Exception {
		// Saved so that finally can restore it; the handler is process-wide and would otherwise
		// outlive this test.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> earlier = new ArrayList<Throwable>();
		// This must be the default before launch, because init saves whatever handler is current
		// at that moment.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				earlier.add(ex);
			}
		});
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("worker");
				}
			});
			worker.start();
			worker.join();
			// Exactly one log entry shows that the worker's exception reached the handler once and
			// that launch logged nothing under this tag.
			assertEquals(1, ShadowLog.getLogsForTag("QWCrash").size());
			assertEquals("worker", ShadowLog.getLogsForTag("QWCrash").get(0).throwable.getMessage());
			// Still empty, so the worker's exception was not forwarded.
			assertTrue(earlier.isEmpty());

			RuntimeException onMain = new RuntimeException("main");
			// The handler is called directly with the main thread, because actually throwing on
			// the test's main thread would fail the test.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), onMain);
			assertEquals(1, earlier.size());
			// Compared by identity, which proves the same throwable object was forwarded.
			assertTrue(earlier.get(0) == onMain);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
