/*
 * Joins a WPA network unless the device is already on it, then checks the current connection on
 * the main looper every half second until the SSID matches or a minute has passed. On a match it
 * hands the bare SSID to the receive screen's handler, but only when the given context is that
 * screen. Past the deadline the checks just stop and nothing is sent. The joining step and the
 * checks share only the WifiManager.
 */
package com.syvovio.synergystorage.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvovio.childactivity.ReceiveActivity;

/**
 * Joins a Wi-Fi network and tells the receive screen, through its wifiConnectHandler, once the
 * device is on it.
 */
public class WifiAutoConnectManager {
	/**
	 * Milliseconds: a check every 500 ms for at most 60000 ms, about 120 checks in all.
	 */
	private static final long CHECK_EVERY = 500, GIVE_UP_AFTER = 60000;
	private final WifiManager mWifiManager;
	/**
	 * Bound to the main looper, so each check and the final sendMessage run on the UI thread
	 * whatever thread called connect.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public enum WifiCipherType {
		WIFICIPHER_WPA
	}

	public WifiAutoConnectManager(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	public void connect(final Context context, final String ssid, String pwd, WifiCipherType type) {
		if (!isConnectedTo(ssid)) {
			mWifiManager.setWifiEnabled(true);
			WifiConfiguration config = new WifiConfiguration();
			// WifiConfiguration wants ASCII names and keys in double quotes, so Home is stored as
			// "Home"; isConnectedTo strips them again.
			config.SSID = "\"" + ssid + "\"";
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			int id = mWifiManager.addNetwork(config);
			mWifiManager.enableNetwork(id, true);
		}
		// Set once before the first check, so every repost counts toward the same minute.
		final long giveUp = System.currentTimeMillis() + GIVE_UP_AFTER;
		mHandler.post(new Runnable() {
			public void run() {
				if (isConnectedTo(ssid)) {
					if (context instanceof ReceiveActivity) {
						Message msg = Message.obtain();
						msg.obj = ssid;
						((ReceiveActivity) context).wifiConnectHandler.sendMessage(msg);
					}
				} else if (System.currentTimeMillis() < giveUp) {
					mHandler.postDelayed(this, CHECK_EVERY);
				}
			}
		});
	}

	private boolean isConnectedTo(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// String.valueOf turns a null SSID into "null"; the quotes are removed, so a reported
		// "Home" matches ssid Home.
		return info != null && ssid.equals(String.valueOf(info.getSSID()).replace("\"", ""));
	}
}
