/*
 * Callbacks for a geocoding result, or for a lookup that failed.
 */
package com.zalravio.wilda.location;

import android.location.Address;
import android.location.Location;

public interface IAddressReceiver {
	void onAddressed(Location location, Address address);
	void onAddressUnavailable(Location location);
}
