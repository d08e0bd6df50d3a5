/*
 * Static helpers for Wi-Fi: starting and stopping a hotspot through WifiApAdmin, joining a network
 * as WPA through WifiAutoConnectManager, generating random hotspot names and passwords, and
 * reading the device's current Wi-Fi IPv4 address. Each call builds its own helper objects, so
 * nothing is kept between calls apart from the shared random generator.
 */
package com.syvovio.synergystorage.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;

public final class ShareWifi {
	
	private static final String WIFE_NAME = "SSID";
	private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * 创建热点
     * @param context 上下文
     * @param ssid WIFI名称
     * @param pwd WIFI密码
     */
	public static void createWifiAP(Context context, String ssid, String pwd) {
		WifiApAdmin wifiAp = new WifiApAdmin(context);
		wifiAp.startWifiAp(ssid, pwd);
	}
	
	/**
	 * 关闭存在的wifi热点
	 * @param context
	 */
	public static void closeWifiAP(Context context) {
		WifiApAdmin wifiAp = new WifiApAdmin(context);
		wifiAp.closeWifiAp(context);
	}
	
	public static void connectWifiAP(Context context, String ssid, String pwd) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(
				wifiManager);
		wifiAutoConnectManager.connect(context, ssid, pwd,
				WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
	}
	
	public static boolean isWifiApEnabled(WifiManager wifiManager) { 
		boolean result = false;  
        try {  
            if (wifiManager != null) {  
                // The hotspot check is reached by reflection on the manager's runtime class; the
                // result is false when the manager is null, the method is absent or the call
                // throws.
                Method method = wifiManager.getClass().getMethod("isWifiApEnabled");  
                method.setAccessible(true);  
                return (Boolean) method.invoke(wifiManager);  
            }  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();   
        } catch (Exception e) {  
            e.printStackTrace();   
        }  
          
        return result;  
    }
	
	/**
	 * 提供 SSID 和 密码
	 * @param context
	 */
	public static void connectWifi(Context context, String ssid, String pwd) {
		String connectSsid = ssid;
		String connectPwd = pwd;
		
		//连接WIFI
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(wifiManager);
		wifiAutoConnectManager.connect(context, connectSsid, connectPwd, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
		Log.i(WIFE_NAME, "ssid: " + connectSsid);
	}
	
	public static String radomWifiName() {
		String name = "SSID";
		// Math.random() times 1000 plus 1, truncated, gives 1 to 1000, so names run from "SSID1"
		// to "SSID1000".
		name += String.valueOf((int)(Math.random() * 1000 + 1));
		return name;
	}
	
	public static String radomWifiPwd() {
		String pwd = "";
		for (int idx = 0; idx < 8; idx++) {
			int randomMax = 90;
			int randomMin = 65;
			// nextDouble() times 25 plus 65 truncates to 65 through 89, so each of the 8
			// characters is an uppercase letter from 'A' to 'Y'.
			pwd += (char)(RANDOM.nextDouble() * (randomMax - randomMin) + randomMin);
		}
		return pwd;
	}
	
	public static String getConnectedWifi(Context context) {
		String result = null;
		
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Returns null when Wi-Fi is off, no networks are configured or the SSID is null;
		// otherwise the result is the dotted IP address, not the network name.
		if (wm.isWifiEnabled()) {
			List<WifiConfiguration> configs = wm.getConfiguredNetworks();
			if (!configs.isEmpty()) {
				WifiInfo wifiInfo = wm.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                if (ssid != null) {
                    String ip = intToIp(wifiInfo.getIpAddress());
                    result = ip;
                }
			}
		}

        return result;
	}
	
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
				+ (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
	}
}
