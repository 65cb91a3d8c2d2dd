package com.meltelin.un.tool.download;

/**
 * 下载回调监听
 */
public interface UNDLToolCallbackListener {
	/**
	 * 下载开始
	 * @param name 下载文件的文件名
	 */
	void downloadStartRtn(String name);

	/**
	 * 下载成功
	 * @param name 下载文件的文件名
	 */
	void downloadSuccessRtn(String name);
	/**
	 * 全部下载成功
	 * @param name 下载文件的文件名
	 */
	void downloadallSuccess(String name);

	/**
	 * 下载失败
	 * @param name 下载文件的文件名
	 * @param e Exception
	 */
	void downloadFailRtn(String name, Exception e);

	/**
	 * 下载被取消
	 * @param name 下载文件的文件名
	 */
	void downloadCancelRtn(String name);

	/**
	 * 下载进度
	 * @param name 下载文件的文件名
	 * @param percentage 已下载大小与文件大小之比
	 */
	void downloadProgressRtn(String name, float percentage);
}
