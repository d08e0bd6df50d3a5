/*
 * Server-side listener called through CallbackFunction: redirect lookup and transfer progress
 * arrive synchronously, start and stop arrive through its handler.
 */
package com.example.libevent2;

public interface InterFaceHttpDownloadServer {

	public String onRedirectFind(String key);					//http服务器重定向
	
	public void onTransportUpdata(String dev,String filename,long start,long end,long total);	//传输进度更新
	
	public void onHttpServerStart(String sharepath,int serverport);			//服务器开启后调用
	
	public void onHttpServerStop();			//服务器关闭后调用

}
