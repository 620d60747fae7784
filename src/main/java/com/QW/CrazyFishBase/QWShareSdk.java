/*
 * Shares a link through the system's plain-text send intent, aimed at one app by package or, for
 * one case, by an exact activity. Every public method builds a targeted Intent and hands it to
 * share, which fills in the action, type and text and starts the activity. No setup is needed
 * before sharing.
 */
package com.QW.CrazyFishBase;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 分享: 用系统的 ACTION_SEND 把链接交给各平台的应用
 *
 */
public class QWShareSdk {

	public static void init(Context context) {
		// 系统分享不需要初始化
	}

	public static void shareQq(Context context, String url, String icon_url, String note) {
		share(context, new Intent().setPackage("com.tencent.mobileqq"), url, note);
	}

	public static void shareWebChat(Context context, String url, String icon_url, String note) {
		share(context, new Intent().setPackage("com.tencent.mm"), url, note);
	}

	public static void shareQqZone(Context context, String url, String icon_url, String note) {
		share(context, new Intent().setPackage("com.qzone"), url, note);
	}

	// 微信朋友圈
	public static void shareWebFriend(Context context, String url, String icon_url, String note) {
		// This one targets a single activity through its component instead of a package, so only
		// that screen can receive the share.
		share(context, new Intent().setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")), url, note);
	}

	public static void shareWeiBo(Context context, String url, String icon_url, String note) {
		share(context, new Intent().setPackage("com.sina.weibo"), url, note);
	}

	private static void share(Context context, Intent intent, String url, String note) {
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the note, a space, then the URL; a null note becomes the word "null".
		intent.putExtra(Intent.EXTRA_TEXT, note + " " + url);
		// Needed because the context may not be an Activity, and starting an activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("QWShareSdk", "未安装分享的应用: " + intent, e);
		}
	}
}
