/*
 * Launches MainActivity and checks the messages it logs for the game and the SDK calls it logs
 * under the DKPlatform tag. Launching always produces three game messages first, so most tests use
 * subList from index 3 to skip them. Pay tests preset the SDK's next response, then check which
 * messages appear and in what order.
 */
package com.bd.GoldenFish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.duoku.platform.single.DKPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Collects in order every message logged under the DKPlatform tag, which the tests use as the
	 * record of SDK calls.
	 */
	private static List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DKPlatform")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void launchTellsUnityThePayChannelAndInitsTheAds() {
		launch();
		// These three messages follow every launch, which is why later tests start their sublists
		// at index 3.
		assertEquals(Arrays.asList("SetPayChannel(6)", "addExitGameEvent()", "payDebug(SDK Init Finish)"), Heard.unity());
		assertTrue(sdkCalls().contains("bdgameInit"));
	}

	@Test
	public void payWithoutPaymentIsCancelled() {
		launch().pay("1001", "Gold", "6", "player1");
		// When no pay response has been preset, the pay is expected to end as cancelled.
		assertEquals(Arrays.asList("BDRechargeFail(3014)", "rechargeResult(cancel)"), Heard.unity().subList(3, 5));
	}

	private static List<String> payAnswered(MainActivity activity, String response) {
		// Clearing the log first makes the returned list hold only this pay's messages, so it has
		// no three launch messages to skip.
		ShadowLog.reset();
		DKPlatform.getInstance().setNextPayResponse(response);
		activity.pay("1001", "Gold", "6", "player1");
		return Heard.unity();
	}

	@Test
	public void payStatusCodesReachUnity() {
		MainActivity activity = launch();
		// The order of rechargeResult and BDRechargeFail is different for different status codes,
		// so each expected list fixes that order exactly.
		assertEquals(Arrays.asList("rechargeResult(success)", "payDebug(BD_ORDER_ID:bd42)", "payDebug(mOrderStatus1)",
				"payDebug(mOrderPayChannel:wx)", "payDebug(mOrderPrice:6)", "payDebug(bd42)", "BDRechargeSuccess(bd42)"),
				payAnswered(activity, "{\"function_status_code\":3010,\"bd_order_id\":\"bd42\",\"bd_order_status\":\"1\","
						+ "\"bd_order_product_id\":\"1001\",\"bd_order_pay_channel\":\"wx\",\"bd_order_price\":\"6\"}"));
		assertEquals(Arrays.asList("rechargeResult(fail)", "BDRechargeFail(3015)"), payAnswered(activity, "{\"function_status_code\":3015}"));
		assertEquals(Arrays.asList("BDRechargeFail(3011)", "rechargeResult(fail)"), payAnswered(activity, "{\"function_status_code\":3011}"));
		assertEquals(Arrays.asList("BDRechargeFail(3013)", "rechargeResult(fail)"), payAnswered(activity, "{\"function_status_code\":3013}"));
		assertEquals(Arrays.asList("BDRechargeFail(3012)", "rechargeResult(cancel)"), payAnswered(activity, "{\"function_status_code\":3012}"));
		// A status code the activity does not handle gives a single fail message with -1 and no
		// rechargeResult.
		assertEquals(Arrays.asList("BDRechargeFail(-1)"), payAnswered(activity, "{\"function_status_code\":3099}"));
		// 支付成功但没有订单号
		assertEquals(Arrays.asList("rechargeResult(success)", "payDebug(null)", "BDRechargeSuccess(null)"),
				payAnswered(activity, "{\"function_status_code\":3010}"));
	}

	@Test
	public void exitGameEndsTheProcessAfterTheSdkAnswers() {
		MainActivity activity = launch();
		activity.exitGame();
		// Runs the work posted on the main looper, so the exit that waits for the SDK's answer has
		// happened before the kill is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Heard.unity().contains("payDebug(Exit Game)"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lifecycleReachesTheSdkStatistics() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().resume().pause().stop().destroy();
		// The sublist skips the three SDK calls made by launch, and the five lifecycle steps are
		// expected to give these four calls in this order.
		assertEquals(Arrays.asList("pauseBaiduMobileStatistic", "resumeBaiduMobileStatistic",
				"pauseBaiduMobileStatistic", "stopSuspenstionService"), sdkCalls().subList(3, 7));
	}

	@Test
	public void securitySdkInitAndNextIp() {
		MainActivity activity = launch();
		// An empty app id gives -1 and a non-empty one gives 0, following YunCeng.init; after a
		// successful init, "localhost" resolves to 127.0.0.1.
		activity.init("");
		activity.init("app-1");
		activity.getIp("localhost");
		assertEquals(Arrays.asList("initResultCode(-1)", "initResultCode(0)", "setYuncengIp(127.0.0.1)"), Heard.unity().subList(3, 6));
	}

	@Test
	public void unresolvedGroupGivesAnEmptyIp() {
		// The .invalid domain is reserved and never resolves, so the lookup fails and the game is
		// expected to receive an empty IP.
		launch().getIp("no-such-group.invalid");
		assertEquals("setYuncengIp()", Heard.unity().get(3));
	}

	@Test
	public void channelValueComesFromTheManifest() throws Exception {
		// The channel is read from the manifest meta-data, and the test expects it both as a debug
		// message and as the set call.
		launch().getChannelValue();
		assertEquals(Arrays.asList("payDebug(baidu)", "setChannelValue(baidu)"), Heard.unity().subList(3, 5));
	}

	@Test
	public void openBrowserAsksTheSystemToView() {
		MainActivity activity = launch();
		activity.openBrowser("http://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/news"), intent.getData());
	}
}
