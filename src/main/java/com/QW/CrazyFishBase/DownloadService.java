/*
 * Downloads an update package through the system DownloadManager, reports progress to the Unity
 * object GameManager, and on success opens the package installer and kills the process.
 * onStartCommand queues each new URL with startDownload and registers one ContentObserver on the
 * downloads provider. Both that observer and the download-complete receiver registered in onCreate
 * call queryDownloadStatus, which reads only the row for lastDownloadId. downingUrl holds URLs
 * that are queued but not yet finished, so a repeated start request for the same address is
 * ignored, and onDestroy unregisters both listeners.
 */
package com.QW.CrazyFishBase;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	private DownloadManager downloadmanager;
	private BroadcastReceiver receiver;
	/**
	 * Root of the provider the observer watches; it is registered with descendants enabled, so a
	 * change to any row under it triggers onChange.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");// 下载内容的uri
	/**
	 * Only the most recent enqueue is kept, so with several downloads queued, status queries
	 * follow only the last one.
	 */
	private long lastDownloadId = 0;				//上一次下载的id
	private DownloadChangeObserver downloadObserver;
	/**
	 * URLs currently queued; an entry is removed when the query finds its download successful or
	 * failed.
	 */
	private List<String> downingUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		createReceiver();
		
		downingUrl = new ArrayList<String>();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Fetched on every start command, before startDownload or queryDownloadStatus uses it.
		downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		String url = intent == null ? null : intent.getStringExtra("data");		// 系统重启服务时 intent 为空
		
		// 判断是否重复下载
		if(!TextUtils.isEmpty(url) && !downingUrl.contains(url)){
			startDownload(url);

			if (downloadObserver == null) {		// 一个监听就看得到所有下载
				downloadObserver = new DownloadChangeObserver(new Handler());		// 在主线程回调
				getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
			}
		}

		// Sticky restarts deliver a null intent, which the url check above turns into a no-op.
		return START_STICKY;
	}

	
	// 开始下载
	private void startDownload(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		
		String fileName = getFileName(url);							// 文件名称
		if(TextUtils.isEmpty(fileName)){
			fileName = System.currentTimeMillis()+"";
		}
		request.setDestinationUri(Uri.fromFile(new File(getFilePath(), fileName)));
		
		lastDownloadId = downloadmanager.enqueue(request);			// 把任务放入队列，会自动下载,返回任务id
		
		downingUrl.add(url);
	}
	

	// 创建广播接收者
	private void createReceiver() {
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The id from the broadcast is only logged; the query below still uses
				// lastDownloadId.
				long result = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				Log.v("tag", "" + result);

				queryDownloadStatus();
				// The service stops after the first completion broadcast, which runs onDestroy and
				// unregisters both listeners.
				stopSelf();
			}
		};
		
		// 注册广播监听系统的下载完成事件
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	

	// 查询下载状态
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(lastDownloadId);
		Cursor c = downloadmanager.query(query);
		if (c != null) {
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int reason_index = c.getColumnIndex(DownloadManager.COLUMN_REASON); // 下载失败原因
				
				int titleIndex = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
				int downloadSizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES); 
				int currentSizeIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				
				String title = c.getString(titleIndex);  
				int size = c.getInt(downloadSizeIndex);  
				int downloaded = c.getInt(currentSizeIndex); 
				String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));// url
				int reason = c.getInt(reason_index);
				
				StringBuilder sb = new StringBuilder();
				sb.append(title).append("\t" + url).append("\n");
				sb.append("Downloaded ").append(downloaded).append(" / ").append(size);
				
				float p = 0f;  
				// A total of -1 means the size is not yet known, which leaves progress at 0;
				// otherwise, for example, 512 of 2048 bytes gives 0.25.
				if (size != -1) {
					p = ((float)downloaded ) / size;  
		        }
				
				// 通知unity 更新进度
				UnityPlayer.UnitySendMessage("GameManager", "download", "正在下载更新包|" + String.valueOf(p));
				
				// 根据下载状态处理
				switch (status) {

				// Paused and pending fall through to the running case, so in-progress states only
				// log.
				case DownloadManager.STATUS_PAUSED:
					Log.v("tag", "STATUS_PAUSED");
				case DownloadManager.STATUS_PENDING:
					Log.v("tag", "STATUS_PENDING");
				case DownloadManager.STATUS_RUNNING:
					Log.v("tag", "STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.v("tag", "下载完成");
					
					// 通知unity，下载完成
					UnityPlayer.UnitySendMessage("GameManager", "appDownloadEnd", "");
					UnityPlayer.UnitySendMessage("GameManager", "download", "正在下载更新包|" + String.valueOf(1));
					
					// Removes the address as stored in the cursor, so a later start request for it
					// is accepted again.
					downingUrl.remove(url);		// 移除下载列表中的该地址
				
					String path = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));// 获取资源在本地地址
					Uri uri = Uri.parse(path);
					installAPK(uri);
					
					// Killing the process right after the installer activity is started ends the
					// service without onDestroy running.
					android.os.Process.killProcess( android.os.Process.myPid());  
					break;
				case DownloadManager.STATUS_FAILED:
					Log.v("tag", "STATUS_FAILED");
					
					// 下载失败，清除url
					downingUrl.remove(url);
					// Removes the failed row from DownloadManager so it does not stay in its list.
					downloadmanager.remove(lastDownloadId);
					
					android.os.Process.killProcess( android.os.Process.myPid());  
					break;
				}
			}
			c.close();
		}
	}
	
	/**
	 * 监听下载过程
	 */
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// 当下载状态改变时查询下载状态
			queryDownloadStatus();

		}
	}
	
	/**
	 * 安装新版本应用
	 * @param uri
	 */
	private void installAPK(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);// 开启系统的应用程序功能 （安装 卸载 应用）主页面
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// 注销广播接收者
		unregisterReceiver(receiver);
		
		if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
	
		super.onDestroy();
	}
	
	// 获取文件存储路径
	private String getFilePath() {
		File fileDir = null;
		String state = Environment.getExternalStorageState();
		// Uses the app's external Downloads directory only when external storage is mounted and
		// writable; otherwise it uses the internal files directory.
		if (Environment.MEDIA_MOUNTED.equals(state) && Environment.getExternalStorageDirectory().canWrite()) {
			fileDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);		// 获得目录
		}
		if (fileDir == null) {
			fileDir = getFilesDir();
		}
		
		StringBuilder sb = new StringBuilder(fileDir.getAbsolutePath());
		sb.append("/");
		
		return sb.toString();
	}
	
	
	// 截取文件名称
	private String getFileName(String url){
		// Falls back to a backslash only when no slash exists; an index of 0 or -1 yields an empty
		// string, and so does a trailing slash.
		int index = url.lastIndexOf("/");
		if(index == -1){
			index = url.lastIndexOf("\\");
		}
		
		String str = "";
		if(index > 0){
			str = url.substring(index + 1, url.length());
		}
		
		return str;
	}
}
