package com.zaltenix.corestorage;

import com.example.libevent2.UpdateDownloadPress;

public interface CoreDownloadProgressCB {
	/**
	 * 指定路径下载成功
	 * 
	 * @param path
	 */
	void onDownloadOK(String path);

	/**
	 * 指定路径下载进度
	 * 
	 * @param updatePress
	 */
	void onDownloadProgress(UpdateDownloadPress updatePress);

	/**
	 * Stop and cancel are separate events, matching stopDownload and cancelDownload in
	 * CoreManager.
	 */
	void onDownloadStop(String path);
	
	void onDownloadCancel(String path);

	/**
	 * 指定路径下载失败
	 * 
	 * @param path
	 */
	void onDownloadFailt(String path);
	/**
	 * 连接错误
	 */
	void onConnectError(String path);
}
