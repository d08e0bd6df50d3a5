/*
 * Client-side download listener: CallbackFunction's handler calls one method per status code,
 * passing the download uri, or an UpdateDownloadPress for progress.
 */
package com.example.libevent2;

public interface InterFaceHttpdownloadClient {

	public void onDownloadStop(String uri);							//下载被停止
	public void onDownloadCancle(String uri);						//下载被取消
	public void onDownloadOk(String uri);							//下载完成
	public void onDownloadFailt(String uri);						//下载失败
	public void onDownloadConnectionError(String uri);				//网络连接错误
	public void onDownloadUpdate(UpdateDownloadPress press);		//下载进度更新
}
