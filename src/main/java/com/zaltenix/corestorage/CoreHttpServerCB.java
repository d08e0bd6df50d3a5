package com.zaltenix.corestorage;

import com.syvovio.alljoyn.simpleservice.Interface_ReceivePushResources;

/**
 * One implementation receives both HTTP server events and the pushed-resource callbacks it
 * inherits.
 */
public interface CoreHttpServerCB extends Interface_ReceivePushResources {
	/**
	 * 实现类工程存在返回结果 返回落地存储路径 无则返回空
	 * 
	 * @param key
	 */
	String onGetRealFullPath(String key);

	/**
	 * Reports the address and port the server started on; the stop callback carries neither.
	 */
	void onHttpServerStart(String ip, int port);

	void onHttpServerStop();
	/**
	 *savePath应该是当前操作文件的路径
	 * @param savePath
	 * @param totalSize 当前操作文件的总大小 单位是byte
	 * @param currentSize 当前操作下载中文件的大小 单位是byte
	 * @param currentSpeed 当前操作下载中文件的速度, 单位是字节/s
	 */
	void onTransportUpdata(String savePath, String key,long totalSize,
			long currentSize, long currentSpeed);
	
}
