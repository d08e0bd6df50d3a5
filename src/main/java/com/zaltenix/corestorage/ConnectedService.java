/*
 * Callback receiving the service binder once the core service connects.
 */
package com.zaltenix.corestorage;

import android.os.Binder;

public interface ConnectedService {
	void onConnected(Binder binder);
}
