// 替身: 腾讯信鸽推送 SDK 的 XGPushManager (外部服务, 此处不可得)。只记下注册。
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
	public static void registerPush(Context context) {
		Log.i("XGPushManager", "registerPush " + context.getPackageName());
	}
}
