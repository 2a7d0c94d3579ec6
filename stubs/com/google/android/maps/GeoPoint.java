/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.GeoPoint, which can't be had here:
 * a point in microdegrees, with only the constructor that wilda's LocationManager calls.
 */
package com.google.android.maps;

/**
 * Lacks the real GeoPoint's coordinate getters, equals and hashCode.
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
