/*
 * Lets an app drive the native download client and HTTP server and check connectivity. Start,
 * stop, cancel and check calls go straight to the matching importjni native methods. The two
 * setters store the listeners in CallbackFunction's static fields, where events are later
 * delivered. Because those fields are static, the last listener set applies to every instance.
 * isNetworkAvailable returns one of three codes, and HttpTest uses that code to pick the dialog
 * title.
 */
package com.example.libevent2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 该类不用redirect，只需要在外部将两个接口指向自己类里面的函数就可以
*/



public class HttpDownload{
	/**
	 * Return codes of isNetworkAvailable, and the values HttpTest expects for temp.
	 */
	private final int MOBILE_Y_CONNECTED = 1;
	private final int WIFI_Y_CONNECTED = 2;
	private final int NO_CONNECTED = 3;
	
	public void startHttpServer(String sharepath) {
		importjni.runStartHttpServer(sharepath);
	}
	
	public void stopHttpserver() {
		importjni.runStopHttpServer();
	}
	
	/**
	 * Set this before starting a download, otherwise its events reach a null listener.
	 */
	public void setOnehttpdownloadclient(InterFaceHttpdownloadClient onehttpdownloadclient) {
		CallbackFunction.clientmessagecallbackinterface = onehttpdownloadclient;
    }
	
	/**
	 * Set this before starting the server; redirect lookups and transfer updates call this
	 * listener directly.
	 */
	public void setOnehttpdownloadserver(InterFaceHttpDownloadServer onehttpdownloadserver) {
		CallbackFunction.servermessagecallbackinterface = onehttpdownloadserver;
	}
    
    
	public void StartClientDownload(String name,int blocknums,String downloaduriString,String savepath){
		
		importjni.runDownload(name,blocknums,downloaduriString,savepath);
	}
	
	public int CheckFile(String uri,String save_path) {
		return importjni.runCheckFile(uri, save_path);
	}
	
	public void StopHttpDownload(String httpuri) {
		importjni.runStopDownload(httpuri);
	}
	
	public void CancelHttpDownload(String httpuri) {
		importjni.runCancleDownload(httpuri);
	}
	
	public int isNetworkAvailable(Activity mActivity) {
        Context context = mActivity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and missing network info both count as not connected.
        if (connectivity == null) {
                return NO_CONNECTED;
        } else {
                // 获取网络连接管理的对象
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                                // 只看第一个已连接的网络
                                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                        // The loop stops at the first network in the CONNECTED
                                        // state: mobile gives 1, Wi-Fi gives 2, and any other type
                                        // gives 3 even if a later network is Wi-Fi.
                                        if(info[i].getType() == ConnectivityManager.TYPE_MOBILE)
                                        	return MOBILE_Y_CONNECTED;
                                        else if(info[i].getType() == ConnectivityManager.TYPE_WIFI)
                                        	return WIFI_Y_CONNECTED;
                                        return NO_CONNECTED;
                                }
                        }
                }
        }
        return NO_CONNECTED;
	}
	        
	public void HttpTest(final Activity mActivity,int temp){   
		AlertDialog.Builder builders = new AlertDialog.Builder(mActivity); 
		// For WIFI_Y_CONNECTED (2) or any other value no title is set, yet the dialog is still
		// shown.
		if(temp == NO_CONNECTED)
			builders.setTitle("抱歉，网络连接失败，是否进行网络设置？");
		else if(temp == MOBILE_Y_CONNECTED)
			builders.setTitle("警告，你当前打开的是移动数据，是否进行网络设置？");
		
		builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) { 
					// Opens the system Wi-Fi settings screen from the caller's activity.
					mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
   			}  
		});  
		// The cancel button does nothing beyond closing the dialog.
		builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		@Override
		public void onClick(DialogInterface dialog, int whichButton) { 
			
		}  
		});   
		builders.show();  
	}

}
