/*
 * Adds no methods; it only gives CoreDeviceListener another name.
 */
package com.zaltenix.corestorage;

public interface CoreCB extends CoreDeviceListener{
	
}
