// 替身: Unity 引擎的 UnityPlayer (外部代码, 此处不可得)。
// UnitySendMessage 不发给引擎, 而是以 "对象.方法(参数)" 记在日志标签 Unity 下, 运行和测试都从那里读 Unity 收到了什么。
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i("Unity", object + "." + method + "(" + arg + ")");
	}
}
