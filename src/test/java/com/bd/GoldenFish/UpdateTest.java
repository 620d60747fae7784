/*
 * Checks the update path. Update downloads an APK from a local server, reports progress to the
 * game, and starts the installer; a 404 or a refused connection only reports failure.
 * DownloadService queues the download with the system download manager and installs after a
 * completion broadcast. Download manager results are faked through its shadow, and foreground
 * downloads are waited for with runAndJoin.
 */
package com.bd.GoldenFish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.QW.CrazyFishBase.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Reads the number between '|' and the closing bracket of each progress message;
	 * "download(正在下载更新包|0.5)" gives 0.5.
	 */
	private static List<Float> progress() {
		List<Float> progress = new ArrayList<Float>();
		for (String heard : Heard.unity()) {
			if (heard.startsWith("download(正在下载更新包|")) {
				progress.add(Float.parseFloat(heard.substring(heard.indexOf('|') + 1, heard.length() - 1)));
			}
		}
		return progress;
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		// Each byte is its index truncated to a byte, so the saved file can be compared byte for
		// byte with what was served.
		final byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		try (final Heard.Server server = new Heard.Server(200, apk)) {
			// Update downloads on a thread of its own, so the test waits for that thread before it
			// looks at any results.
			Heard.runAndJoin(new Callable<Void>() {
				@Override
				public Void call() {
					activity.Update(server.url("/fish.apk"));
					return null;
				}
			});
		}
		List<Float> progress = progress();
		// Progress must start at 0, never go down, and end at exactly 1.
		assertEquals(0f, progress.get(0), 0f);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
		}
		assertEquals(1f, progress.get(progress.size() - 1), 0f);
		assertTrue(Heard.unity().contains("appDownloadEnd()"));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// 安装包存在应用自己的目录里, 别的应用换不了它
		assertEquals(activity.getFilesDir(), new File(installer.getData().getPath()).getParentFile());
	}

	@Test
	public void failedUpdateTellsUnityAndInstallsNothing() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String refused;
		// Binding and then closing a socket gives a port with nothing listening, so connecting to
		// it is expected to be refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			refused = "http://127.0.0.1:" + closed.getLocalPort() + "/fish.apk";
		}
		try (final Heard.Server server = new Heard.Server(404, new byte[0])) {
			for (final String url : new String[] { server.url("/fish.apk"), refused }) {
				// Logs are cleared for each URL, so the checks below only see the messages from
				// that attempt.
				ShadowLog.clear();
				Heard.runAndJoin(new Callable<Void>() {
					@Override
					public Void call() {
						activity.Update(url);
						return null;
					}
				});
				assertTrue(url, Heard.unity().contains("download(更新包下载失败|0)"));
				assertFalse(Heard.unity().contains("appDownloadEnd()"));
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
		}
	}

	private static ServiceController<DownloadService> startDownload(String url) {
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class,
				new Intent().putExtra("data", url)).create();
		// Start id 1; a later test sends a second start with id 2 for the same URL.
		controller.startCommand(0, 1);
		return controller;
	}

	/**
	 * Expects exactly one queued request, marks it with a title and the given status, and
	 * broadcasts completion for id 0. It then runs the main looper so the service's receiver
	 * handles the broadcast.
	 */
	private static DownloadManager.Request finish(DownloadService service, int status) {
		ShadowDownloadManager manager = shadowOf((DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		DownloadManager.Request request = manager.getRequest(0);
		request.setTitle("fish.apk");
		shadowOf(request).setStatus(status);
		service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	@Test
	public void backgroundDownloadQueuesOnceAndInstallsWhenDone() {
		ServiceController<DownloadService> controller = startDownload("http://127.0.0.1/apk/fish.apk");
		// Starting again with the same URL must not queue a second download, and finish checks
		// that the count is still 1.
		controller.withIntent(new Intent().putExtra("data", "http://127.0.0.1/apk/fish.apk")).startCommand(0, 2);
		DownloadManager.Request request = finish(controller.get(), DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("http://127.0.0.1/apk/fish.apk", shadowOf(request).getUri().toString());
		assertTrue(Heard.unity().contains("download(正在下载更新包|1)"));
		assertTrue(Heard.unity().contains("appDownloadEnd()"));
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer must open the file at the request's own destination, not a path built some
		// other way.
		assertEquals(shadowOf(request).getDestination(), installer.getData());
		assertTrue(installer.getData().getPath().endsWith("/fish.apk"));
	}

	@Test
	public void serviceRestartedWithoutAnIntentQueuesNothing() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// When the system restarts a sticky service, the intent is null; the service must queue
		// nothing and still ask to be kept sticky.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
		assertEquals(0, shadowOf((DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void failedBackgroundDownloadIsRemoved() {
		ServiceController<DownloadService> controller = startDownload("http://127.0.0.1/apk/fish.apk");
		finish(controller.get(), DownloadManager.STATUS_FAILED);
		// A failed download is removed from the download manager, and the installer is never
		// started.
		assertEquals(0, shadowOf((DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertFalse(Heard.unity().contains("appDownloadEnd()"));
	}
}
