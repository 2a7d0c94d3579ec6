/*
 * Callbacks a location subscriber gets: locating has begun, a new fix has arrived, or no fix can
 * be had.
 */
package com.zalravio.wilda.location;

import android.location.Location;

/**
 * Subscriber of LocationManager; addresses of the fixes come through IAddressReceiver.
 */
public interface ILocationReceiver extends IAddressReceiver {
	void onLocating();

	void onLocationChanged(Location location);

	void onLocationUnavailable();
}
