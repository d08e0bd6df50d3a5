/*
 * Gathers identifying details of the running Android device: build serial, model and manufacturer,
 * a local IPv4 address, and a dot-separated service name. getIP reads the Wi-Fi address first and,
 * when that is all zeros, asks getApName for the first tethered interface and then
 * getNetworkIpAddress for that interface's IPv4 address. All methods are static and keep no state.
 */
package com.syvovio.alljoyn.simpleservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class FC_GetDeviceInfo
{
	
	
	/**
	 * Prefix of every name built by GetDeviceServicename.
	 */
	private static final String SERVER_NAME = "synergystorage.server";
	
	
	
	public static String GetDeviceSerial()
	{
		return Build.SERIAL;
	}	
	
	public static String GetDeviceModel()
	{
		// Spaces become underscores so the model fits inside the service name, for example "X 1"
		// becomes "X_1".
		return Build.MODEL.replace(" ", "_");
	}	
	
	public static String GetDeviceManuFacturer()
	{
		return Build.MANUFACTURER;
	}
	
	 
	 public static String getIP(Context context)  
	    {         
	        WifiManager wifiManager = (WifiManager) context                  
	                .getSystemService(Context.WIFI_SERVICE);         
	        return !intToIp(wifiManager.getConnectionInfo().getIpAddress()).equals("0.0.0.0") ? intToIp(wifiManager                 
	                .getConnectionInfo().getIpAddress()) : getNetworkIpAddress(getApName(context));     
	    } 	 
	 private static String intToIp(int i) 
	 {            
	        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)                 
	                + "." + (i >> 24 & 0xFF);     
	    }  
	 /**
	  * Returns the first non-loopback IPv4 address on the interface whose display name equals
	  * apName. No match, or any exception while enumerating, yields an empty string.
	  */
	 public static String getNetworkIpAddress(String apName) 
	 {         
	        InetAddress ip;         
	        try 
	        {             
	            Enumeration<NetworkInterface> nis = NetworkInterface                     
	                    .getNetworkInterfaces();             
	            while (nis.hasMoreElements()) 
	            {                 
	                NetworkInterface ni = nis.nextElement();                 
	                Enumeration<InetAddress> ias = ni.getInetAddresses();                 
	                while (ias.hasMoreElements()) 
	                {                     
	                    ip = ias.nextElement();                     
	                    if (ip instanceof Inet4Address                             
	                            && !ip.isLoopbackAddress() // 回环地址                           
	                            && TextUtils.equals(apName, ni.getDisplayName())) {                         
	                        return ip.getHostAddress();                     
	                    }                 
	                }             
	            }         
	        } 
	        catch (Exception ex) 
	        {             
	        	ex.printStackTrace();         
	        }         
	        return ""; 
	 }
	 	 
	 /**
	  * getTetheredIfaces is reached on ConnectivityManager by reflection, and only the first
	  * interface name is used. Any exception, including an empty result array, is caught and
	  * leaves the result empty.
	  */
	 public static String getApName(Context context)
	 {         
	        String apName = "";         
	        try 
	        {             
	            ConnectivityManager connMgr = (ConnectivityManager) context                     
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);             
	            Class<?> connClass = connMgr.getClass();         
	            Method method = connClass.getMethod("getTetheredIfaces");   
	            String[] res = (String[]) method.invoke(connMgr);
	            apName = res[0];             
	        } 
	        catch (Exception e) 
	        {             
	        	e.printStackTrace();         
	        }         
	        return apName;     
	    }
	 
	/**
	 * Concatenates the prefix, the telephony device id, the manufacturer and model, and a fixed
	 * type. For example, id 123, manufacturer Maker and model "X 1" give
	 * "synergystorage.server.DEVICE_ID123.NAMEMaker-X_1.TYPEPHONE". The type part is always PHONE.
	 */
	public static String GetDeviceServicename(Context mcontext)
	{
		String nameString = "";
		nameString += SERVER_NAME;
		nameString += ".";
		nameString += "DEVICE_ID";
		
		
        TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		
		nameString += tm.getDeviceId();
		nameString += ".NAME";
		nameString += GetDeviceManuFacturer();
		nameString += "-";
		nameString += GetDeviceModel();
		nameString += ".TYPE";
		
		nameString += "PHONE";
		
		
		return nameString;
	}	
	

}
