/*
 * Turns one location into at most one address off the UI thread, with AsyncManager calling its
 * methods. doInBackground records the location and queries the Geocoder, then the address or the
 * error goes to a listener held weakly.
 */
package com.zalravio.wilda.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.zalravio.wilda.controller.AbsAsyncController;
import com.zalravio.wilda.network.RequestException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class AddressController extends AbsAsyncController<Context, Location, Address> {
	@SuppressWarnings("unused")
	private static final String TAG = "WildAAddressController";
	Location mLocation;
	/**
	 * Held weakly so a pending lookup does not keep the listener alive; once the listener is
	 * collected, results are dropped.
	 */
	WeakReference<IAddressReceiver> mListener;

	public AddressController(Context activity, IAddressReceiver listener) {
		super(activity);
		mListener = new WeakReference<IAddressReceiver>(listener);
	}

	@Override
	public Address doInBackground(Location... locations) throws RequestException {
		List<Address> addresses;
		Geocoder gc = new Geocoder(mContext);
		// Only the first location is used; any others are ignored.
		mLocation = locations[0];
		try {
			// Only ask for 1 address as we really need just one
			addresses = gc.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
		} catch (IOException e) {
			// A Geocoder I/O failure becomes code 601, which AsyncManager passes to onFailure.
			throw new RequestException(601, e);
		}
		if (addresses == null)
			return null;

		// An empty list also returns null, so onAddressed can receive a null address.
		if (addresses.size() == 1) {
			return addresses.get(0);
		}
		return null;
	}

	@Override
	public void onBackgroundJobComplete(Address result) {
		IAddressReceiver l = mListener.get();
		if (l != null) {
			l.onAddressed(mLocation, result);
		}
	}

	@Override
	public void onPreExecute() throws RequestException {
	}

	@Override
	public void onFailure(RequestException error) {
		IAddressReceiver l = mListener.get();
		if (l != null) {
			l.onAddressUnavailable(mLocation);
		}
	}

	@Override
	public void onPostExecute() {		
	}

}
