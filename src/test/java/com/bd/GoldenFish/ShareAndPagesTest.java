/*
 * Checks that each share method starts a plain-text send intent aimed at the right app, that a
 * missing app is only logged, and that the online service and web view calls open OnlineService
 * with the given URL. Started intents are read back from the activity's shadow in the order they
 * were started.
 */
package com.bd.GoldenFish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.QW.CrazyFishBase.OnlineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPagesTest {

	/**
	 * A null className means the share is aimed by package only; otherwise the intent's exact
	 * component class must match too.
	 */
	private static void assertShared(Intent intent, String app, String className) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		// A share aimed at a component carries its package in the component, while the others
		// carry it through setPackage.
		assertEquals(app, intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage());
		if (className != null) {
			assertEquals(className, intent.getComponent().getClassName());
		}
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Only checks that the text contains both the note and the link, not how they are joined.
		assertTrue(text, text.contains("来捕鱼") && text.contains("http://example.com/s"));
	}

	@Test
	public void eachShareGoesToItsApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.shareQq("http://example.com/s", "http://example.com/i.png", "来捕鱼");
		assertShared(shadowOf(activity).getNextStartedActivity(), "com.tencent.mobileqq", null);
		activity.shareQqZone("http://example.com/s", "http://example.com/i.png", "来捕鱼");
		assertShared(shadowOf(activity).getNextStartedActivity(), "com.qzone", null);
		activity.shareWebChat("http://example.com/s", "http://example.com/i.png", "来捕鱼");
		assertShared(shadowOf(activity).getNextStartedActivity(), "com.tencent.mm", null);
		activity.shareWebFriend("http://example.com/s", "http://example.com/i.png", "来捕鱼");
		assertShared(shadowOf(activity).getNextStartedActivity(), "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		activity.shareWeiBo("http://example.com/s", "http://example.com/i.png", "来捕鱼");
		assertShared(shadowOf(activity).getNextStartedActivity(), "com.sina.weibo", null);
	}

	@Test
	public void shareToAMissingAppIsLoggedAndTheGameGoesOn() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With this on, startActivity throws ActivityNotFoundException when no installed activity
		// matches, as it would on a device without the app.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.shareQq("http://example.com/s", "http://example.com/i.png", "来捕鱼");
		// Nothing was recorded as started, and exactly one warning was logged, so the exception
		// was caught.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, ShadowLog.getLogsForTag("QWShareSdk").size());
	}

	/**
	 * Checks that the intent targets OnlineService with the URL in its "url" extra, launches the
	 * page with that intent, and finds the web view by its resource name to confirm it loaded that
	 * URL.
	 */
	private static OnlineService openPage(Intent intent, String url) {
		assertEquals(OnlineService.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		OnlineService page = Robolectric.buildActivity(OnlineService.class, intent).setup().get();
		WebView webView = page.findViewById(page.getResources().getIdentifier("webView", "id", page.getPackageName()));
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		return page;
	}

	@Test
	public void onlineServicePageLoadsTheUrlAndItsButtonClosesIt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onlineservice("http://127.0.0.1/kefu");
		OnlineService page = openPage(shadowOf(activity).getNextStartedActivity(), "http://127.0.0.1/kefu");
		// Takes the first child of the page's own layout root, and the test treats it as the close
		// button.
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(0).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void openWebViewOpensTheSamePage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.openWebView("http://127.0.0.1/news");
		openPage(shadowOf(activity).getNextStartedActivity(), "http://127.0.0.1/news");
	}
}
