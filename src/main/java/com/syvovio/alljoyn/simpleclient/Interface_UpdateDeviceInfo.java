/*
 * Callbacks that let a screen show devices, waiting state and messages.
 */
package com.syvovio.alljoyn.simpleclient;

import java.util.List;

public interface Interface_UpdateDeviceInfo 
{

	public void updateDeviceList(List<DeviceInfo> list);
	public void startWaiting();
	public void stopWaiting();
	public void showMessage(String message);
}
