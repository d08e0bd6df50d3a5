/*
 * Callback that receives a list of resource paths pushed to this device.
 */
package com.syvovio.alljoyn.simpleservice;

import java.util.List;

public interface Interface_ReceivePushResources 
{
	public void recivePushResources(List<String> pathlist);
}
