/*
 * Checks the device, package and manifest values that MainActivity exposes after launch, and the
 * state reports it sends. Phone values are set on the shadow telephony manager before each launch,
 * because they are read at startup. The reporting test points DC_MONITOR_URL at a local server and
 * reads the request URIs it receives.
 */
package com.bd.GoldenFish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.QW.CrazyFishBase.MainBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.NetworkInterface;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/**
	 * Returns the shadow of the application's telephony manager, which tests use to preset the ids
	 * that launch will read.
	 */
	private static ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void gettersGiveThePhonePackageAndManifestValues() throws Exception {
		phone().setDeviceId("861234567890123");
		phone().setSubscriberId("460001234567890");
		phone().setLine1Number("13800138000");
		// The version, channel, source and switch values expected below come from the test build's
		// manifest, not from this test.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("861234567890123", activity.GetImei());
		assertEquals("460001234567890", activity.GetImsi());
		assertEquals("13800138000", activity.GetPhone());
		assertEquals(1, activity.GetVerCode());
		assertEquals("1.0", activity.GetVerName());
		assertEquals("baidu", activity.GetChannel());
		assertEquals(6, activity.GetSource());
		assertEquals(1, activity.GetLoginUiType());
		// The expected value is worked out on the host running the test, because the interface
		// lookup sees that machine's real interfaces.
		assertEquals(NetworkInterface.getByName("wlan0") != null ? 1 : 0, activity.haveWlan());
		assertEquals(1, activity.getAccountCommonSwitch());
		assertEquals(1, activity.getReloginSwitch());
		assertEquals(1, activity.getLoginUiSwitch());
	}

	@Test
	public void refusedPhoneGivesEmptyIds() {
		phone().setDeviceId("861234567890123");
		// Without the permission, reading the ids throws SecurityException, so they are expected
		// as empty while manifest values such as the channel still load.
		phone().setReadPhoneStatePermission(false);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals("", activity.GetImei());
			assertEquals("", activity.GetPhone());
			assertEquals("baidu", activity.GetChannel());
		} finally {
			// Put back in finally so the refusal is undone even when an assertion fails.
			phone().setReadPhoneStatePermission(true);
		}
	}

	@Test
	public void statesAreReportedToTheMonitorUrl() throws Exception {
		try (Heard.Server server = new Heard.Server(200, new byte[0])) {
			// The URL must be in the meta-data before launch, because the monitor reads it only
			// during init.
			Heard.setMetaData(RuntimeEnvironment.getApplication(), "DC_MONITOR_URL", server.url("/monitor"));
			phone().setDeviceId("861234567890123");
			Robolectric.buildActivity(MainActivity.class).setup();
			// The report is sent from a worker thread, so the test waits up to 10 seconds for the
			// server to record it.
			String report = server.requests.poll(10, TimeUnit.SECONDS);
			// The prefix follows the order in which sendState builds the query, with an empty
			// extra.
			assertTrue(report, report.startsWith("/monitor?state=A101&extra=&imei=861234567890123&"));
			assertTrue(report, report.contains("&channel=baidu&verCode=1"));

			// 基类的退出: 上报 E101 并结束
			MainBaseActivity base = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
			assertTrue(server.requests.poll(10, TimeUnit.SECONDS).contains("state=A101"));
			base.exitGame();
			assertTrue(server.requests.poll(10, TimeUnit.SECONDS).contains("state=E101"));
			assertTrue(base.isFinishing());
		}
	}
}
