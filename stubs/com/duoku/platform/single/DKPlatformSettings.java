// 替身: 百度单机 SDK 的 DKPlatformSettings (外部代码, 此处不可得)。
package com.duoku.platform.single;

public class DKPlatformSettings {
	public enum SdkMode {
		SDK_PAY
	}
}
