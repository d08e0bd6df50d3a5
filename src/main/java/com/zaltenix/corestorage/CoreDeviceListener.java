/*
 * Adds no methods of its own to the Interface_UpdateDeviceInfo callbacks.
 */
package com.zaltenix.corestorage;

import com.syvovio.alljoyn.simpleclient.Interface_UpdateDeviceInfo;

public interface CoreDeviceListener extends Interface_UpdateDeviceInfo{
	
}
