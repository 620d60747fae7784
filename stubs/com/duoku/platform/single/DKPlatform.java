// 替身: 百度单机 SDK 的 DKPlatform (计费与广告服务, 此处不可得), 只让游戏的代码能跑:
// init 回 {"function_code":5001}; bdgameExit 当作玩家已确认退出;
// invokePayCenterActivity 回未支付 {"function_status_code":3014}, 除非测试自己用 setNextPayResponse 设了下一次支付的回答;
// 统计、浮动窗口和广告的调用只记下被调用。
package com.duoku.platform.single;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMGBData;
import com.duoku.platform.single.item.DKCMMMData;
import com.duoku.platform.single.item.GamePropsInfo;

/**
 * One lazily created shared instance holds the queued pay answer, which invokePayCenterActivity
 * uses once and then clears; bdgameInit never calls back, while the other callbacks run at once on
 * the calling thread.
 */
public class DKPlatform {
	private static final String TAG = "DKPlatform";
	private static final String UNPAID = "{\"function_status_code\":3014}";
	private static DKPlatform instance;
	private String nextPayResponse;

	public static synchronized DKPlatform getInstance() {
		if (instance == null) {
			instance = new DKPlatform();
		}
		return instance;
	}

	public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, DKCMMMData mmData, DKCMGBData gbData, IDKSDKCallBack callback) {
		Log.i(TAG, "init " + mode);
		callback.onResponse("{\"function_code\":5001}");
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
		Log.i(TAG, "bdgameInit");
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
		Log.i(TAG, "bdgameExit");
		callback.onResponse("");
	}

	/** 只供测试: 设下一次支付的回答 */
	public void setNextPayResponse(String response) {
		nextPayResponse = response;
	}

	public void invokePayCenterActivity(Context context, GamePropsInfo propsInfo, Object arg1, Object arg2, Object arg3, Object arg4, IDKSDKCallBack callback) {
		Log.i(TAG, "invokePayCenterActivity " + propsInfo);
		String response = nextPayResponse != null ? nextPayResponse : UNPAID;
		nextPayResponse = null;
		callback.onResponse(response);
	}

	public void pauseBaiduMobileStatistic(Context context) {
		Log.i(TAG, "pauseBaiduMobileStatistic");
	}

	public void resumeBaiduMobileStatistic(Context context) {
		Log.i(TAG, "resumeBaiduMobileStatistic");
	}

	public void stopSuspenstionService(Context context) {
		Log.i(TAG, "stopSuspenstionService");
	}
}
