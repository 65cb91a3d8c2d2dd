/*
 * Bound service that gives clients a binder for the shared FileDownManager, created on first use
 * with the cache key "share_video". Clients start downloads, query status and cache paths, and set
 * the listener through the binder. On unbind, the listener is cleared so callbacks stop reaching a
 * departed client.
 */
package com.torneren.V3.social.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torneren.V3.util.LogUtil;

public class FileDownService extends Service {

	private FileDownManager fileManager ;
	private final static String TAG = "FileDownService";
	public final static String EXTRA_URL = "file_down_url";
	private DownloadBinder binder;

	public interface DownloadListener {

		/**
		 * 正在排队下载
		 * @param url
		 */
		void onQueued(String url);



		void onProgress(String url, int percent);

		/**
		 * 获取到文件总大小
		 */
		void onSizeKnown(String url, long size);

		/**
		 * 下载完成
		 * @param path
		 */
		void onComplete(String url, String path);


		/**
		 * 下载失败
		 */
		void onFinished(String url);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance keeps the first context passed, so this service becomes the manager's
		// context.
		fileManager = FileDownManager.getInstance(this, "share_video");
		binder = new DownloadBinder();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.error(TAG +"--->onUnbind");
		// The manager is a singleton that outlives the binding; clearing its listener drops the
		// reference to the unbound client.
		if(binder !=null){
			binder.setListener(null);
		}
		return super.onUnbind(intent);
	}

   public static final String ACTION_START = "file_down_action_start";
   public static final String ACTION_STOP = "file_down_action_stop";

	public class DownloadBinder extends Binder {

		public void startDownload(String url) {
			fileManager.startDownload(url);
		}
		/**
		 * 0 if queued or running, -1 otherwise.
		 */
		public int getStatus(String url){
			return fileManager.getDownloadStatus(url);

		}

		public String getCachePath(String url){
			return fileManager.getCachePath(url);
		}

		/**
		 * The cached file of url, or null while it is not downloaded.
		 */
		public String getFilePath(String url){
			// The cache path is derived from the URL whether or not a download has happened, so
			// the existence check is what tells a finished download apart.
			String path = fileManager.getCachePath(url);
			return new java.io.File(path).exists() ? path : null;
		}
		public void setListener(DownloadListener listener){
			fileManager.setListener(listener);
		}

	}
}
