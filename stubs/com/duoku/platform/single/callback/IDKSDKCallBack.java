// 替身: 百度单机 SDK 的回调接口 (外部代码, 此处不可得)。
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
