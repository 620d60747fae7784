/*
 * Unity activity that exposes public methods for the game and answers them through
 * UnitySendMessage to the GameManager object. onCreate starts crash handling, the QWMonitor
 * analytics singleton (reporting state A101), push registration and sharing. Most getters and
 * switches just return fields that QWMonitor holds. Update downloads an APK on a worker thread
 * through writeFile, which streams progress messages, then opens the installer and kills the
 * process; any failure sends a failure message instead. Other methods delegate to YunCeng for init
 * and IP lookup, to QWShareSdk for sharing, or start OnlineService or a browser with a URL.
 */
package com.QW.CrazyFishBase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.aliyun.security.yunceng.android.sdk.exception.YunCengException;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Unity调用android Activity
 *
 */
public class MainBaseActivity extends UnityPlayerActivity {
	protected Context mContext = null;
	/**
	 * Last address from getIp; it keeps its previous value, initially empty, when a lookup throws,
	 * and that value is still sent to Unity.
	 */
	String nextIp = "";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored before the SDK initializations below, which all receive it.
		mContext = this;

		//ANR容错库
		QWCrash.Instance().init(mContext);
		//埋点采集上报
		QWMonitor.Instance().init(mContext);
		QWMonitor.Instance().sendState("A101","");
		//消息推送注册
		XGPushManager.registerPush(mContext);
		//分享初始化
		QWShareSdk.init(mContext);

	}
	
	public void init(String appIdStr){
    	// -1 is reported when YunCeng.init throws; the finally block sends the code to Unity on
    	// success and failure alike.
    	int resultCode = -1;
    	
		try {
			resultCode = YunCeng.init(appIdStr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			UnityPlayer.UnitySendMessage("GameManager", "initResultCode", Integer.toString(resultCode));
		}		
	}

    /**
     * 在游戏登录成功后调用此方法
     * @param userId
     */
    public void onLogin(String userId) {
    }

    // 获取防封ip
   public void getIp(String groupName){
       try {
           //groupName为在云策平台申请的服务名       
           nextIp = YunCeng.getNextIpByGroupName(groupName);//获取IP   
           
       } catch (YunCengException e) {
           e.printStackTrace();
       }finally{
    	   UnityPlayer.UnitySendMessage("GameManager","setYuncengIp",nextIp);
       }
    }

	///////////////////////////////
	public String GetImsi(){
		return QWMonitor.Instance()._imsi;
	}
	
	public String GetImei(){
		return QWMonitor.Instance()._Imei;
	}
	
	public String GetPhone(){
		return QWMonitor.Instance()._phoneNum;
	}
	
	public int GetVerCode(){
		return QWMonitor.Instance()._verCode;
	}
	
	public String GetVerName(){
		return QWMonitor.Instance().getVerName();
	}
	
	public String GetChannel(){
		return QWMonitor.Instance()._channel;
	}
	
	public int GetSource(){
		return QWMonitor.Instance()._source;
	}
	
	public int GetLoginUiType(){
		return QWMonitor.Instance()._loginUiType;
	}
	
	public int haveWlan(){
		return QWMonitor.Instance()._haveWlan0;
	}
	////////////////////////////////
	
	////////////////开关//////////////////////////////
    public int getAccountCommonSwitch()
    {
    	return QWMonitor.Instance().accountCommonSwitch;
    }
    
    public int getReloginSwitch()
    {
    	return QWMonitor.Instance().reloginSwitch;
    }
    
    public int getLoginUiSwitch()
    {
    	return QWMonitor.Instance().loginUiSwitch;
    }
	////////////////开关//////////////////////////////

	/**
     * 应用更新
     */
    public void Update(final String urls){
    	// Network and file I/O run on a new thread, and UnitySendMessage is called from that
    	// thread directly.
    	Thread th = new Thread() {
    		@Override
    		public void run() {
    			try 
                {
    				UnityPlayer.UnitySendMessage("GameManager","payDebug","url:"+urls);
                    URL url = new URL(urls);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
                    httpUrlConnection.connect();
                          
                    // Only HTTP 200 proceeds; any other code reports failure without writing a
                    // file.
                    if (httpUrlConnection.getResponseCode() == 200)
                    {
                        InputStream inStrm = httpUrlConnection.getInputStream();
                        File f = new File(getFilesDir(), "fish.apk");		// 存在应用私有目录, 别的应用改不了
                        // getContentLength returns -1 when the server sends no length, which
                        // writeFile treats as unknown progress.
                        writeFile(inStrm, new BufferedOutputStream(new FileOutputStream(f)), httpUrlConnection.getContentLength());
                        f.setReadable(true, false);		// 让安装程序读得到
                        installAPK(Uri.fromFile(f));

                		// The process is killed right after the installer intent is sent, so the
                		// thread and the game end here.
                		android.os.Process.killProcess( android.os.Process.myPid());  
                    }
                    else
                    {
                    	updateFailed();
                    }
                }
                catch (MalformedURLException e) 
                {
                    e.printStackTrace();
                    updateFailed();
                }
                catch (FileNotFoundException e) 
                {
                    e.printStackTrace();
                    updateFailed();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                    updateFailed();
                }
                   
                	
			}
    	};
    	th.start();
    }
    
    // 通知unity 更新包下载失败
    private void updateFailed()
    {
    	UnityPlayer.UnitySendMessage("GameManager","download","更新包下载失败|" + String.valueOf(0));
    }
    
    /**   
     * 从输入流中读取数据并存储到文件中
     * @param in 输入流
     * @param out 输出流
     * @param size 总大小
     * @throws IOException
     */
    private void writeFile(InputStream in, OutputStream out, int size) throws IOException
    {
    	UnityPlayer.UnitySendMessage("GameManager","download","正在下载更新包|" + String.valueOf(0));
    	// A float counter, so c / size divides in floating point.
    	float c = 0;			// 已写入的字节数
    	
        try 
        {
            byte buffer[] = new byte[1024];
            int len = in.read(buffer);
            
            float p = 0f;
            while (len != -1) 
            {
                out.write(buffer, 0, len);
                
                c += len;
                
                // 更新进度
                if (size > 0) {
                	// Example: with size 4096, p is 0.25 once 1024 bytes have been written; when
                	// size is not positive, p stays 0.
                	p = c / size;
                }
                // A message is sent after every read, so up to one per kilobyte.
                UnityPlayer.UnitySendMessage("GameManager", "download", "正在下载更新包|" + String.valueOf(p));
                
                len = in.read(buffer);
            }
            // appDownloadEnd and the final 1 are sent only when the loop reaches end of stream
            // without an exception.
            out.flush();
            
            UnityPlayer.UnitySendMessage("GameManager","appDownloadEnd", "");
            UnityPlayer.UnitySendMessage("GameManager","download","正在下载更新包|" + String.valueOf(1));
        }  
        finally 
        {
            // Both streams are closed here whether copying succeeded or threw, and a copy
            // exception still propagates to Update.
            try 
            {
                in.close();
                out.close();
            } 
            catch (IOException e) 
            {
               e.printStackTrace();
            }
        }
    }
    
    private void installAPK(Uri uri)
    {
        // Opens the package installer for the given file URI; FLAG_ACTIVITY_NEW_TASK puts it in a
        // task of its own.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

	/**
	 * 获取AndroidManifest.xml的channel
	 */
	public void getChannelValue() throws PackageManager.NameNotFoundException {		 
		 // Throws NameNotFoundException to the caller if the package lookup fails; the DC_CHANNEL
		 // value from the manifest meta-data is sent to both payDebug and setChannelValue.
		 ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),  PackageManager.GET_META_DATA);
		 String msg = appInfo.metaData.getString("DC_CHANNEL"); 
		 
		 Log.i("Unity", "Channel ID:" + msg);
		 UnityPlayer.UnitySendMessage("GameManager","payDebug",msg);
		 UnityPlayer.UnitySendMessage("GameManager","setChannelValue",msg);
	}

	/////////////////////////////////////////////////////////////////////////////////
	/**
	 * 退出游戏
	 */
	public void exitGame() {
		
		//发送埋点
		QWMonitor.Instance().sendState("E101","");
				
		this.finish();
	}

	//////////////////////////////////////////////////////////////////////////////////
	///////////////////////分享////////////////////////////
	public void shareQq(String url,String icon_url,String note){
		QWShareSdk.shareQq(mContext, url, icon_url, note);
	}
	
	public void shareWebChat(String url,String icon_url,String note){
		QWShareSdk.shareWebChat(mContext, url, icon_url, note);
	}
	
	public void shareQqZone(String url,String icon_url,String note){
		QWShareSdk.shareQqZone(mContext, url, icon_url, note);
	}
	
	public void shareWebFriend(String url,String icon_url,String note){
		QWShareSdk.shareWebFriend(mContext, url, icon_url, note);
	}
	
	public void shareWeiBo(final String url,final String icon_url,final String note){
		// Only the Weibo share is posted to the UI thread; the other share methods call QWShareSdk
		// on the calling thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				QWShareSdk.shareWeiBo(mContext, url, icon_url, note);
			}
		});
		
	}
	/////////////////////////////////////////////////////
	
	/**
	 * 打开在线客服页面
	 * @param url
	 */
	public void onlineservice(String url){
    	// onlineservice and openWebView both start OnlineService with the address under the 'url'
    	// extra, which OnlineService reads in onCreate.
    	Intent intent = new Intent(mContext,OnlineService.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("url", url);
    	intent.putExtras(bundle);
    	startActivity(intent);
	}
	
	/**
	 * 打开一个Webview页面
	 * @param url
	 */
	public void openWebView(String url){
		Intent i = new Intent(this, OnlineService.class);
		i.putExtra("url", url);
		startActivity(i);
	}
	
	
	/**
	 * 打开浏览器
	 * @param url
	 */
	public void openBrowser(String url){
		// The URL goes to whatever app handles ACTION_VIEW for it, usually a browser.
		Uri uri = Uri.parse(url);//获取到需要跳转的网址
		Intent intent = new Intent(Intent. ACTION_VIEW, uri);//系统自带打开网页 的action
		startActivity(intent) ;
	}
	
}
