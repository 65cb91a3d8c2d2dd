/*
 * Downloads URLs one at a time on a background worker thread and stores each response body in a
 * cache entry from VideoCacheHelper under the key given at first creation. startDownload appends a
 * URL to a FIFO queue and starts the worker if none is running; the worker takes URLs until the
 * queue is empty and then ends. The queue, currentUrl and downloadThread are shared between
 * callers and the worker and are guarded by the manager's monitor. Progress and results go to a
 * single optional listener.
 */
package com.torneren.V3.social.service;

import android.content.Context;
import android.util.Log;

import com.torneren.V3.social.util.VideoCacheHelper;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class FileDownManager {



	private static final String TAG = "FileDownTask";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	public static final String ACTION_UPDATE = "file_down_action_update";
	private String cacheKey;
	private boolean downloading = false;
	/**
	 * Volatile because the worker reads it without the lock after every byte, while cancelDownload
	 * sets it from another thread.
	 */
	private volatile boolean cancelled = false;
	/**
	 * URL the worker is fetching, or null between downloads; this is how a running URL is told
	 * apart from a queued one.
	 */
	private String currentUrl;
	private VideoCacheHelper cacheStore;
	private Context context;
	/**
	 * The worker nulls this itself, under the lock, when the queue runs dry, so the next
	 * startDownload starts a fresh thread.
	 */
	private DownloadThread downloadThread;
	/**
	 * onQueued runs on the caller's thread and the other callbacks run on the worker thread.
	 */
	private FileDownService.DownloadListener listener;
	private static FileDownManager instance;

	/**
	 * Only the first call's context and cacheKey are used; later arguments are ignored.
	 */
	public static synchronized FileDownManager getInstance(Context context,String cacheKey) {
		if (instance == null) {
			instance = new FileDownManager(context,cacheKey);
		}
		return instance;
	}

	private FileDownManager(Context context, String cacheKey) {
		this.context = context;
		this.cacheKey = cacheKey;
		cacheStore = VideoCacheHelper.getInstance(context, cacheKey);
	}

	public void setListener(FileDownService.DownloadListener listener) {
		this.listener = listener;
	}

	public String getCachePath(String url){
		return cacheStore.getCachePath(context,url,"share_video");
	}

	/**
	 * 0 while the URL is running or waiting, -1 otherwise, including after it has finished or
	 * failed.
	 */
	public synchronized int getDownloadStatus(String url) {
		if (downloadThread != null && downloadThread.isQueued(url)) {
			return 0;
		} else {
			return -1;
		}
	}


	/**
	 * Holding the same lock as the worker's take-or-exit step means a new URL is either seen by
	 * the live worker or handed to a new one, never dropped.
	 */
	public synchronized void startDownload(String url) {
		if (downloadThread == null) {
			downloadThread = new DownloadThread();
			downloadThread.addUrl(url);
			downloadThread.start();
		} else {
			downloadThread.addUrl(url);
		}
	}


	/**
	 * The running URL stops at its next byte read; a waiting URL is removed silently with no
	 * callback; an unknown URL has no effect.
	 */
	public synchronized void cancelDownload(String url){

		if (url.equals(currentUrl)) {
			cancelled = true;
			downloading = false;
		} else {
			if(downloadThread!=null){
				downloadThread.removeUrl(url);
			}

		}

	}

	/**
	 * The queue has no locking of its own: every method that touches it runs under the manager's
	 * monitor.
	 */
	private class DownloadThread extends Thread {

		private LinkedList<String> queue = new LinkedList<>();

		public DownloadThread() {
		}

		public void removeUrl(String url){
			queue.remove(url);
		}

		/**
		 * Duplicates, including the URL now running, are ignored and produce no onQueued.
		 */
		public void addUrl(String url) {
			if (!isQueued(url)) {
				queue.add(url);
				notifyQueued(url);
			}
		}
		private boolean isQueued(String url) {
			boolean isCurrent = url.equals(currentUrl);
			boolean isQueued = queue.contains(url);
			return isCurrent || isQueued;
		}


		private void notifyQueued(String url){
			if(listener!=null){
				listener.onQueued(url);
			}
		}

		private void notifyBytes(long bytes){
			if(listener!=null){
				listener.onSizeKnown(currentUrl,bytes);
			}
		}
		private void notifyProgress(int percent){
			if(listener!=null){
				listener.onProgress(currentUrl,percent);
			}
		}

		private void notifyComplete(String path){
			if(listener!=null){
				listener.onComplete(currentUrl,path);
			}
		}
		/**
		 * Used for cancel, non-200 and error alike, and clears cancelled for the next URL.
		 */
		private void notifyFinished(){
			if(listener!=null){
				listener.onFinished(currentUrl);
			}
			cancelled = false;
		}

		@Override
		public void run() {
			Log.i(TAG, "CacheThread run");
			while (true) {
				synchronized (FileDownManager.this) {
					if (queue.isEmpty()) {
						currentUrl = null;
						downloadThread = null;
						break;
					}
					currentUrl = queue.removeFirst();
					cancelled = false;
				}
				HttpURLConnection connection = null;
				URL url;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				VideoCacheHelper.Editor editor;
				editor = null;
				try{
						try {
							// Bytes go to a pending cache entry that only becomes the cached file
							// on commit.
							editor = cacheStore.edit(currentUrl);
							url = new URL(currentUrl);
							connection = (HttpURLConnection) url.openConnection();
							connection.setConnectTimeout(CONNECT_TIMEOUT);
							connection.setDoInput(true);
							connection.setReadTimeout(READ_TIMEOUT);
							final long initialTime = System.currentTimeMillis();
							long lastTime  = initialTime;
							long total  = 0;
							int contentLength = 0;
							// For error statuses HttpURLConnection throws here, so those end in
							// the catch blocks rather than the non-200 branch.
							bis = new BufferedInputStream(connection.getInputStream(), 8192);
							File filterPath = new File(CCGlobal.CACHE_DIR, "social_video.cache");
							if (filterPath.exists()) {
								filterPath.delete();
							}
							bos = new BufferedOutputStream(editor.newOutputStream(0), 8192);
							int responseCode = connection.getResponseCode();
							// Only 200 is accepted; continue still runs finally, and editor is
							// already null, so it is not aborted twice.
							if(responseCode == 200){
								contentLength = connection.getContentLength();
								notifyBytes(contentLength);
							}else{
								editor.abort();
								// 已放弃，finally 中不再处理
								editor = null;
								notifyFinished();
								continue;
							}

							while(true){
								int nextByte = bis.read();
								if (nextByte == -1 || cancelled) {
									break;
								}
								total++;
								bos.write(nextByte);
								long currentTime = System.currentTimeMillis();
								long diff = currentTime - lastTime;
								// Progress is sent at most about once a second, and only when the
								// length is known, since getContentLength gives -1 otherwise; e.g.
								// 500000 of 2000000 bytes gives 25.
								if(diff>1000L && contentLength > 0){
									lastTime = System.currentTimeMillis();
									double ratio = ((double) total / (contentLength * 1.0)) * 100;
									int progress = (int) ratio;
									notifyProgress(progress);
								}
							}
							// editor is still set here, so finally aborts the partial entry.
							if (cancelled) {
								notifyFinished();
								continue;
							}
							editor.commit();
							// 已提交，finally 中不再放弃
							editor = null;
							notifyComplete(cacheStore.getCachePath(
									context,
									currentUrl,
									"share_video"));
						} catch (MalformedURLException e) {
							notifyFinished();
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							notifyFinished();
							e.printStackTrace();
						} catch (IOException e) {
							notifyFinished();
							e.printStackTrace();
						} catch (Exception e) {
							notifyFinished();
							e.printStackTrace();
						} finally{
							// Cleared only after the callbacks above, so they still receive the
							// URL.
							currentUrl = null;
							if(editor!=null){
								editor.abort();
							}
							try {
								connection.disconnect();
								bis.close();
								bos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class FileDownInfo{
		private String url;
		private String path;
	}
}
