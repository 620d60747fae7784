/*
 * Collects phone ids, package version and manifest meta-data once in init, keeps them in public
 * fields for callers to read, and sends state reports to the URL taken from the DC_MONITOR_URL
 * meta-data. init must run before sendState, because until then monitorUrl is null and every
 * report is dropped. Each report builds one GET URL on the calling thread and sends it from a new
 * thread.
 */
package com.QW.CrazyFishBase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 埋点采集上报: 采集手机、包和清单里的数据, 向 DC_MONITOR_URL 上报状态
 *
 */
public class QWMonitor {
	private static final String TAG = "QWMonitor";
	private static QWMonitor instance = null;

	/**
	 * These fields are filled by init and stay empty or 0 when the data can't be read.
	 */
	public String _Imei = "";
	public String _imsi = "";
	public String _phoneNum = "";
	public int _verCode = 0;
	private String _verName = "";
	public String _channel = "";
	public int _source = 0;
	public int _loginUiType = 0;
	public int _haveWlan0 = 0;

	////////////////开关//////////////////////////////
	public int accountCommonSwitch = 0;
	public int reloginSwitch = 0;
	public int loginUiSwitch = 0;

	/**
	 * Set only by init; while it is null or empty, sendState returns at once.
	 */
	private String monitorUrl = null;

	public static synchronized QWMonitor Instance() {
		if (instance == null) {
			instance = new QWMonitor();
		}
		return instance;
	}

	public void init(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The telephony getters can return null, for example with no SIM, so each value is
			// turned into an empty string.
			_Imei = emptyIfNull(tm.getDeviceId());
			_imsi = emptyIfNull(tm.getSubscriberId());
			_phoneNum = emptyIfNull(tm.getLine1Number());
		} catch (SecurityException e) {
			Log.w(TAG, "无权读取手机信息", e);
			// The exception can come after one or two getters have already succeeded, so all three
			// ids are reset together and never left half-filled.
			_Imei = _imsi = _phoneNum = "";
		}

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			_verCode = packageInfo.versionCode;
			_verName = emptyIfNull(packageInfo.versionName);

			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// An application with no meta-data has a null bundle; an empty Bundle makes every
			// lookup below fall back to its default.
			Bundle metaData = appInfo.metaData != null ? appInfo.metaData : new Bundle();
			_channel = emptyIfNull(metaData.getString("DC_CHANNEL"));
			// Bundle.getInt also gives the default when the key holds a value of another type,
			// such as a string.
			_source = metaData.getInt("DC_SOURCE", 0);
			_loginUiType = metaData.getInt("DC_LOGIN_UI_TYPE", 0);
			accountCommonSwitch = metaData.getInt("DC_ACCOUNT_COMMON_SWITCH", 0);
			reloginSwitch = metaData.getInt("DC_RELOGIN_SWITCH", 0);
			loginUiSwitch = metaData.getInt("DC_LOGIN_UI_SWITCH", 0);
			monitorUrl = metaData.getString("DC_MONITOR_URL");
		} catch (PackageManager.NameNotFoundException e) {
			// Fields assigned before the failing call keep their values, and the rest keep their
			// defaults.
			Log.w(TAG, "读不到包信息", e);
		}

		try {
			// Gives 1 only when the device has a network interface named exactly wlan0.
			_haveWlan0 = NetworkInterface.getByName("wlan0") != null ? 1 : 0;
		} catch (SocketException e) {
			_haveWlan0 = 0;
		}
	}

	public String getVerName() {
		return _verName;
	}

	/**
	 * 在工作线程上报状态, 失败只记日志
	 */
	public void sendState(String state, String extra) {
		if (monitorUrl == null || monitorUrl.length() == 0) {
			return;
		}
		final String urls;
		try {
			urls = monitorUrl + (monitorUrl.contains("?") ? "&" : "?")
					+ "state=" + encode(state) + "&extra=" + encode(extra)
					+ "&imei=" + encode(_Imei) + "&imsi=" + encode(_imsi)
					+ "&channel=" + encode(_channel) + "&verCode=" + _verCode;
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "上报失败", e);
			return;
		}
		// Android refuses network access on the main thread, so each report gets its own new
		// thread, and nothing waits for it.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(urls).openConnection();
					// Each timeout is 5 seconds, so a dead server costs the thread about 10
					// seconds at most.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// getResponseCode is the call that actually sends the GET request and reads
					// the reply status.
					Log.i(TAG, "上报 " + urls + " : " + conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
					Log.w(TAG, "上报失败: " + urls, e);
				}
			}
		}.start();
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value is encoded as an empty parameter, so a null extra gives "extra=".
		return URLEncoder.encode(emptyIfNull(value), "UTF-8");
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}
}
