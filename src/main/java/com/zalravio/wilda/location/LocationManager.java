/*
 * Shares one platform location subscription among receivers, and holds static helpers for map
 * points and address text. The first subscriber starts updates, and removing the last one stops
 * them. Each fix is cached in mLastKnownLocation and passed to every receiver. A new subscriber is
 * answered at once from that cache.
 */
package com.zalravio.wilda.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * General location receiver
 * 
 */
public class LocationManager implements LocationListener {


	private android.location.LocationManager lm;

	/**
	 * Receivers are notified in subscription order; a receiver added twice is notified twice.
	 */
	private ArrayList<ILocationReceiver> mLocationReceivers;
	private static final int SECOND = 1000;
	private static final int METER = 1;
	private static final String TAG = "WildALocationManager";
	private Location mLastKnownLocation;

	public LocationManager(Context activity) {
		lm = (android.location.LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = lm.getAllProviders();

		for (String provider : providers) {
			Log.d(TAG, "Available location provider: " + provider);
		}

		// Seeds the cache from the network provider's stored fix, which may be null until the
		// first update arrives.
		mLastKnownLocation = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);

		if (mLastKnownLocation == null) {
			Log.w(TAG, "I did not received last known location, bad things may happen!");
		}
		mLocationReceivers = new ArrayList<ILocationReceiver>(3);
	}

	public Location getLastKnownLocation() {
		return mLastKnownLocation;
	}

	private void startReceivingLocation() {
		if (lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			// Asks for updates no closer than 10000 ms (10 * SECOND) and 100 m (100 * METER)
			// apart; GPS is used instead whenever the network provider is off.
			lm.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
				10 * SECOND, 100 * METER, this);
		}
		else {
			lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
				10 * SECOND, 100 * METER, this);
		}

	}

	private void stopReceivingLocation() {
		lm.removeUpdates(this);
	}

	/**
	 * Subscribe Fragment (Activity) to location updates
	 * 
	 * @param receiver
	 */
	public void subscribeLocationUpdates(ILocationReceiver receiver) {
		mLocationReceivers.add(receiver);

		// The new receiver gets an immediate state: the cached fix, onLocating while waiting for
		// one, or onLocationUnavailable when neither provider is enabled.
		if (isNetworkProviderAvailable() || isGPSProviderAvailable()) {
			if (mLastKnownLocation != null) {
				receiver.onLocationChanged(mLastKnownLocation);
			}
			else {
				receiver.onLocating();
			}
		}
		else {
			receiver.onLocationUnavailable();
		}

		// Only the first subscriber starts platform updates; later ones share them.
		if (mLocationReceivers.size() == 1) {
			startReceivingLocation();
		}
	}

	/**
	 * Unscubscribe Fragment (Activity) from location updates
	 * 
	 * @param receiver
	 */
	public void unsubscribeLocationUpdates(ILocationReceiver receiver) {
		mLocationReceivers.remove(receiver);
		// Removing the last receiver stops updates; remove drops only the first entry of a
		// duplicated receiver.
		if (mLocationReceivers.size() == 0) {
			stopReceivingLocation();
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		Log.v(TAG, String.format("Lat: %f; Lon: %f (%s)", loc.getLatitude(), loc.getLongitude(),
				loc.toString()));
		// Cached first, so later subscribers get this fix immediately.
		mLastKnownLocation = loc;
		// A copy is walked: a receiver may unsubscribe on its fix (the application does).
		for (ILocationReceiver r : new ArrayList<ILocationReceiver>(mLocationReceivers)) {
			r.onLocationChanged(loc);
		}
	}

	protected void onLocationServiceNotAvailable() {
		for (ILocationReceiver r : mLocationReceivers) {
			r.onLocationUnavailable();
		}
	}

	/**
	 * Provider enable and disable events are ignored; availability is only checked when a receiver
	 * subscribes.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	public boolean isGPSProviderAvailable() {
		return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkProviderAvailable() {
		return lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Convert location object to GeoPoint
	 * 
	 * @param loc
	 * @return
	 */
	public static GeoPoint convertLocation2GeoPoint(Location loc) {
		// Degrees times 1E6, truncated toward zero: 52.2296756 gives 52229675 and -0.1234567 gives
		// -123456.
		return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
	}

	/**
	 * Turns an address object to a human readable string
	 * 
	 * @param address
	 * @return
	 */
	public static String formatAddress(Address address) {
		// Builds "street, city". Street is the thoroughfare, else subAdminArea, else adminArea.
		// City is the locality; either may be missing. A null address gives "".
		String addr;
		String city = null;
		String street = null;

		if (address == null) {
			Log.w(TAG, "Address is null!");
			addr = "";
		}
		else {

			String adminArea = address.getAdminArea();
			String locality = address.getLocality();
			String subLocality = address.getSubLocality();
			String feature = address.getFeatureName();
			String subAdminArea = address.getSubAdminArea();
			String thoroughFare = address.getThoroughfare();
			String subThroughFare = address.getSubThoroughfare();
			String premises = address.getPremises();
			city = locality;

			Log.d(TAG, String
					.format("AdminArea: \"%s\", SubAdminArea: \"%s\", Locality: \"%s\", SubLocality: \"%s\", Premises: \"%s\", Feature: \"%s\", Thoroughfare: \"%s\", SubThoroughFare: \"%s\"",
							adminArea, subAdminArea, locality, subLocality, premises, feature,
							thoroughFare, subThroughFare));

			// Without a thoroughfare, subAdminArea stands in as the street and adminArea fills a
			// missing locality. If subAdminArea is also missing, adminArea becomes the street.
			if (thoroughFare == null) {
				if (subAdminArea != null) {
					street = subAdminArea;
					if (locality == null) {
						city = adminArea;
					}
				}
				else if (adminArea != null) {
					street = adminArea;
				}
			}
			else {
				street = thoroughFare;
			}

			// A reference comparison: subAdminArea becomes the city only if it was not already
			// taken as the street. For example, thoroughfare "Main St" with no locality and
			// subAdminArea "North" gives "Main St, North".
			if ((city == null) && (street != subAdminArea)) {
				city = subAdminArea;
			}

			addr = (street == null) ? "" : street;
			if (city != null) {
				// The comma only goes between two parts: a city alone gives just the city.
				addr += (street == null) ? city : ", " + city;
			}
		}
		return addr;
	}

}
