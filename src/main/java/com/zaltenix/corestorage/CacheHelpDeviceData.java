/*
 * Per-device in-memory cache of folder listings, keyed by the device serial, "@" and the folder
 * location. putcacheFolderMap stores under that key, the lookup methods rebuild it from a path,
 * and the root listing is the entry for "DataRoot/".
 */
package com.zaltenix.corestorage;

import android.support.v4.util.LruCache;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.synergystorage.javadata.JavaFolder;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CacheHelpDeviceData implements Serializable{

	private static final long serialVersionUID = -4325632484447504300L;
	String TAG ="DeviceDataCacheHelp";
	public String devicesn; 

	LruCache<String, JavaFolder> cacheMemory;
	ReentrantReadWriteLock rwl = new ReentrantReadWriteLock() ;
	public CacheHelpDeviceData(DeviceInfo deviceInfo)
	{
		devicesn=deviceInfo.getM_deviceid();
		// With no sizeOf override each entry counts as 1, so this holds 10240 folders and the
		// String constructor 102400.
		cacheMemory = new LruCache<String, JavaFolder>(10240);
	}
	public CacheHelpDeviceData(String devicesn)
	{
		this.devicesn=devicesn;
		cacheMemory = new LruCache<String, JavaFolder>(1024*100);
	}
	public LruCache<String, JavaFolder> getCache(){
		return cacheMemory ;
	}

	public JavaFolder getCacheShareFileRoot() {
		JavaFolder retmpFolder = null;
		// Returns null both when the key is absent and when the lookup throws.
		try {
			retmpFolder = getShareFileRoot();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retmpFolder;
	}

	public JavaFolder getCacheFolderData(String path) {
		JavaFolder retmpFolder = null;
		try {
			retmpFolder = getFolderData(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retmpFolder;
	}

	public void  putcacheFolderMap(JavaFolder folder){
		cacheMemory.put(devicesn +"@"+ folder.getLocation(), folder);
	}

	JavaFolder getShareFileRoot() throws Exception {

		String key="DataRoot/";
		rwl.readLock().lock();
		// For device "A1" the root key is "A1@DataRoot/".
		JavaFolder obj = cacheMemory.get(devicesn +"@"+ key);
		rwl.readLock().unlock();
		return obj;
	}

	JavaFolder getFolderData(String path) throws Exception{
		rwl.readLock().lock();
		JavaFolder obj = cacheMemory.get(devicesn +"@"+ path);
		rwl.readLock().unlock();
		return obj;
	}
}
