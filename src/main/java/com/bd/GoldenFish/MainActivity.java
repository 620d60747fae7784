/*
 * Connects a Unity game to the DKPlatform single-player SDK for startup, payment, usage statistics
 * and exit. onCreate tells the Unity object GameManager the pay channel and then initializes the
 * SDK. When the init callback reports code 5001, initAds runs the SDK's game init. pay opens the
 * SDK pay center, whose JSON result RechargeCallback turns into Unity messages. exitGame goes
 * through a Handler to the SDK exit flow, which ends the process.
 */
package com.bd.GoldenFish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.QW.CrazyFishBase.MainBaseActivity;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMGBData;
import com.duoku.platform.single.item.DKCMMMData;
import com.duoku.platform.single.item.GamePropsInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 渠道:百度单机版渠道
 * 
 */
public class MainActivity extends MainBaseActivity {

	/**
	 * Reads function_status_code from the JSON reply. Each listed code sends one BDRechargeFail or
	 * BDRechargeSuccess message and one rechargeResult message. Any other code sends only
	 * BDRechargeFail with -1, so Unity gets no rechargeResult. Bad JSON or a missing key is caught
	 * and only printed, so Unity then gets no message at all.
	 */
	IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {

		@Override
		public void onResponse(String response) {
			Log.w("Unity","RechargeCallback");
			try {
				JSONObject resJson = new JSONObject(response);
				int statusCode = resJson.getInt("function_status_code");
				if (statusCode == 3010) { // 支付成功
					UnityPlayer.UnitySendMessage("GameManager", "rechargeResult", "success");
					// Stays null when bd_order_id is absent, and the two messages after the
					// optional fields then carry null.
					String bdOrderId = null;
					if (resJson.has("bd_order_id")) {
						bdOrderId = resJson.getString("bd_order_id");
						UnityPlayer.UnitySendMessage("GameManager", "payDebug", "BD_ORDER_ID:"+bdOrderId);
					}
					
					if (resJson.has("bd_order_status")) {
						String bdOrderStatus = resJson.getString("bd_order_status");
						UnityPlayer.UnitySendMessage("GameManager", "payDebug", "mOrderStatus"+bdOrderStatus);
					}
					
					if (resJson.has("bd_order_pay_channel")) {
						String mOrderPayChannel = resJson.getString("bd_order_pay_channel");
						UnityPlayer.UnitySendMessage("GameManager", "payDebug", "mOrderPayChannel:"+mOrderPayChannel);
					}
					
					if (resJson.has("bd_order_price")) {
						String mOrderPrice = resJson.getString("bd_order_price");
						UnityPlayer.UnitySendMessage("GameManager", "payDebug", "mOrderPrice:"+mOrderPrice);
					}
					
					UnityPlayer.UnitySendMessage("GameManager", "payDebug", bdOrderId);
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeSuccess", bdOrderId);
				} else if (statusCode == 3015) { // 支付失败
					UnityPlayer.UnitySendMessage("GameManager", "rechargeResult", "fail");
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeFail", String.valueOf(statusCode));
				} else if (statusCode == 3014) { // 支付取消
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeFail", String.valueOf(statusCode));
					UnityPlayer.UnitySendMessage("GameManager", "rechargeResult", "cancel");
				} else if (statusCode == 3011) { // 网络错误
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeFail", String.valueOf(statusCode));
					UnityPlayer.UnitySendMessage("GameManager", "rechargeResult", "fail");
				} else if (statusCode == 3013) { // 订单生成失败
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeFail", String.valueOf(statusCode));
					UnityPlayer.UnitySendMessage("GameManager", "rechargeResult", "fail");
				} else if (statusCode == 3012) { // 支付方式失败
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeFail", String.valueOf(statusCode));
					UnityPlayer.UnitySendMessage("GameManager", "rechargeResult", "cancel");
				} else {
					UnityPlayer.UnitySendMessage("GameManager", "BDRechargeFail", String.valueOf(-1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pay passes mContext to the pay center, and it is set here before super.onCreate runs.
		mContext = this;
		super.onCreate(savedInstanceState);
		UnityPlayer.UnitySendMessage("GameManager", "SetPayChannel", "6");
		UnityPlayer.UnitySendMessage("GameManager", "addExitGameEvent", "");		
		initSDK();
	}
	
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. exitGame
     * may be called from any thread, but the SDK exit call runs on that Looper's thread.
     * handleMessage ignores msg entirely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			DKPlatform.getInstance().bdgameExit(MainActivity.this, new IDKSDKCallBack(){
				@Override
	            public void onResponse(String response) {
	            	UnityPlayer.UnitySendMessage("GameManager", "payDebug", "Exit Game");
	            	// The process ends at once, so onDestroy and its stopSuspenstionService call
	            	// do not run on this path.
	            	android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        });
        }
    };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//停止SDK浮动窗口服务
		DKPlatform.getInstance().stopSuspenstionService(this);
	}

	

	@Override
	public void exitGame() {
		// The value 0 is ignored because handleMessage does not read msg.what.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 当使用BD统计时，请接管统计的Activity的onPause方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DKPlatform.getInstance().pauseBaiduMobileStatistic(this);
	}
	
	/**
	 * 当使用BD统计时，请接管统计的Activity的onResume方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DKPlatform.getInstance().resumeBaiduMobileStatistic(this);
	}
	
	//BD初始化SDK
	private void initSDK() {
		IDKSDKCallBack initcompletelistener = new IDKSDKCallBack(){
				@Override
				public void onResponse(String response) {
					Log.d("GameMainActivity", response);
					try {
						JSONObject respJson = new JSONObject(response);
						int statusCode = respJson.getInt("function_code");
						// Any other function_code, or a parse error, leaves initAds uncalled.
						if (statusCode == 5001) {
							//百度SDK初始化完成
							initAds();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		};
		// Null MM and GB data objects are passed to init.
		DKCMMMData mmData = null;
		DKCMGBData gbData = null;
		DKPlatform.getInstance().init(this, true, DKPlatformSettings.SdkMode.SDK_PAY, mmData, gbData, initcompletelistener);
		// Sent as soon as init returns, before the completion callback may have fired, so it does
		// not mean init succeeded.
		UnityPlayer.UnitySendMessage("GameManager", "payDebug", "SDK Init Finish");
	}
		
	private void initAds() {
		// The game-init result is ignored.
		DKPlatform.getInstance().bdgameInit(this, new IDKSDKCallBack(){
			@Override
            public void onResponse(String response) {

            }
        });
	}

	
	// 支付
	public void pay(String prodID, String prodName, String prodPrice, String account) {
		// The constructor takes the id, price, name and account in that order, which differs from
		// the order of pay's parameters.
		GamePropsInfo gamePropsInfo = new GamePropsInfo(prodID,prodPrice,prodName,account);
		gamePropsInfo.setThirdPay("qpfangshua");
		// The null arguments are passed through unchanged, and the payment outcome reaches Unity
		// only through RechargeCallback.
		DKPlatform.getInstance().invokePayCenterActivity(mContext, gamePropsInfo, null, null, null, null, RechargeCallback);
	}
	
}
