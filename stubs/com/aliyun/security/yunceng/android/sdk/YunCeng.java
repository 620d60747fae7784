// 替身: 阿里云游戏盾 SDK 的 YunCeng (外部服务, 此处不可得), 一个小的可用替代:
// init 对非空的 appId 回 0, 否则回负数; getNextIpByGroupName 在本机解析该组名并给出地址。
package com.aliyun.security.yunceng.android.sdk;

import com.aliyun.security.yunceng.android.sdk.exception.YunCengException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class YunCeng {
	private static boolean inited = false;

	public static int init(String appId) {
		inited = appId != null && appId.length() > 0;
		return inited ? 0 : -1;
	}

	public static String getNextIpByGroupName(String groupName) throws YunCengException {
		if (!inited) {
			throw new YunCengException("YunCeng not initialized");
		}
		try {
			return InetAddress.getByName(groupName).getHostAddress();
		} catch (UnknownHostException e) {
			throw new YunCengException("unknown group: " + groupName);
		}
	}
}
