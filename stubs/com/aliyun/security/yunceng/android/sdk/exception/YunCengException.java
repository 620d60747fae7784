// 替身: 阿里云游戏盾 SDK 的异常 (外部代码, 此处不可得)。
package com.aliyun.security.yunceng.android.sdk.exception;

public class YunCengException extends Exception {
	public YunCengException(String message) {
		super(message);
	}
}
