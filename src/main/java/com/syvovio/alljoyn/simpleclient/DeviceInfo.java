/*
 * Serializable record describing one discovered device: its name, type and id, the transport and
 * bus service name used to reach it, an HTTP server URL, and two cache helpers tied to that
 * device. Every field is set and read through plain accessors with no checks, and toString reports
 * only the name, type and id.
 */
package com.syvovio.alljoyn.simpleclient;

import com.zaltenix.corestorage.CacheHelpBitmap;
import com.zaltenix.corestorage.CacheHelpDeviceData;

import java.io.Serializable;

public class DeviceInfo implements Serializable
{
	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 6793604871465383877L;
    private short m_transport;
    private String m_alljoynservicename;
	
	private String m_devicename;
	private String m_type;
	private String m_deviceid;
	/**
	 * Both cache helper fields are serialized along with the object, so their classes must
	 * themselves be serializable or writing a DeviceInfo fails.
	 */
	private CacheHelpDeviceData m_devicedatacachehelp;
	private CacheHelpBitmap m_bitmapdiskcachehelp;
	private String m_httpserverurl;
	
	public String getM_alljoynservicename() {
		return m_alljoynservicename;
	}
	public void setM_alljoynservicename(String m_alljoynservicename) {
		this.m_alljoynservicename = m_alljoynservicename;
	}
	public short getM_transport() {
		return m_transport;
	}
	public void setM_transport(short m_transport) {
		this.m_transport = m_transport;
	}
	public String getM_devicename() {
		return m_devicename;
	}
	public void setM_devicename(String m_devicename) {
		this.m_devicename = m_devicename;
	}
	public String getM_type() {
		return m_type;
	}
	public void setM_type(String m_type) {
		this.m_type = m_type;
	}
	public String getM_deviceid() {
		return m_deviceid;
	}
	public void setM_deviceid(String m_deviceid) {
		this.m_deviceid = m_deviceid;
	}
	public CacheHelpDeviceData getM_devicedatacachehelp() {
		return m_devicedatacachehelp;
	}
	public void setM_devicedatacachehelp(CacheHelpDeviceData m_cachehelp) {
		this.m_devicedatacachehelp = m_cachehelp;
	}
	public CacheHelpBitmap getM_bitmapdiskcachehelp() {
		return m_bitmapdiskcachehelp;
	}
	public void setM_bitmapdiskcachehelp(CacheHelpBitmap m_bitmapdiskcachehelp) {
		this.m_bitmapdiskcachehelp = m_bitmapdiskcachehelp;
	}
	public String getM_httpserverurl() {
		return m_httpserverurl;
	}
	public void setM_httpserverurl(String m_httpserverurl) {
		this.m_httpserverurl = m_httpserverurl;
	}
	
	
	@Override
	public String toString() {
	
		
		// Produces three newline-terminated lines, for example
		// "devicename:Phone\ndevicetype:PHONE\ndeviceid:42\n"; any unset field prints as null.
		String str = "";
		
		str += ("devicename:"+this.getM_devicename()+"\n");
		
		str += ("devicetype:"+this.getM_type()+"\n");
		
		str += ("deviceid:"+this.getM_deviceid()+"\n");

		return str;
	}	
}
