package com.syvovio.synergystorage.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Opens and closes this device's Wi-Fi hotspot through WifiManager's hidden setWifiApEnabled;
 * where the system has none, nothing happens.
 */
public class WifiApAdmin {
	private static final String TAG = "WifiApAdmin";
	private final WifiManager mWifiManager;

	public WifiApAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** A WPA hotspot with that name and password; Wi-Fi is turned off first. */
	public boolean startWifiAp(String ssid, String pwd) {
		mWifiManager.setWifiEnabled(false);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = pwd;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return setWifiApEnabled(config, true);
	}

	public boolean closeWifiAp(Context context) {
		return setWifiApEnabled(null, false);
	}

	private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(mWifiManager, config, enabled);
		} catch (Exception e) {
			Log.w(TAG, "no hotspot: " + e);
			return false;
		}
	}
}
