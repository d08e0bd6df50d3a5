/*
 * Application that loads the AllJoyn native library, binds to the core service on request and
 * reports the local HTTP download address. setConnectedService must come first: it stores the
 * listener that onServiceConnected later calls, and the binder is published in the static mBinder
 * for other code.
 */
package com.zaltenix.corestorage;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class CoreApp extends	Application{
	String TAG="CoreApp";
	ConnectedService inf;
	static
	{			
		// Runs once when the class loads, before any instance exists.
		System.loadLibrary("alljoyn_java");		
	}
	public static CoreService.CoreServiceBinder mBinder;

	public void setConnectedService(ConnectedService connectedService){
		this.inf=connectedService;		
	    // Setting the package keeps the action from resolving to another app's service.
	    Intent coreservice_intent = new Intent("com.zaltenix.corestorage.CoreService").setPackage(getPackageName());
		this.bindService(coreservice_intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected");
			mBinder = ((CoreService.CoreServiceBinder) service).getService();
			// The listener receives the binder before init() runs on it.
			inf.onConnected(mBinder);
			mBinder.init();
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v(TAG, "onTerminate");
	    // Releases the binding made in setConnectedService.
	    this.unbindService(mConnection);
	}

	/**
	 * 获取本机下载服务URI
	 * 
	 * @return
	 */
	public  String getDownloadRemoteURI() {
		final String DEFAULT_PORT = "4331";// 默认的http服务端口
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress
								.getHostAddress())) {
							return "http://" + inetAddress.getHostAddress() + ":"
									+ DEFAULT_PORT;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}
}
