/*
 * Robolectric tests of the library's LocationManager. One feeds fixes through the shadow of
 * Android's location manager and checks that a subscriber which unsubscribes inside its own
 * callback gets only the first fix, and that this fix is kept as the last known location. The
 * other checks how formatAddress builds a line from an Address.
 */
package com.zalravio.wilda.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Fixes from the device reaching a subscriber, and the address text made for the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

	/**
	 * Wants the first fix only and unsubscribes on it, as the application does.
	 */
	static class FirstFixReceiver implements ILocationReceiver {
		/**
		 * Every fix the receiver got, in order of arrival.
		 */
		final List<Location> mFixes = new ArrayList<Location>();
		/**
		 * This must be set before subscribing, because onLocationChanged unsubscribes through it.
		 */
		LocationManager mManager;

		@Override
		public void onLocationChanged(Location location) {
			mFixes.add(location);
			// Unsubscribing from inside the callback is the case under test: later fixes must no
			// longer reach this receiver.
			mManager.unsubscribeLocationUpdates(this);
		}

		@Override
		public void onLocating() {
		}

		@Override
		public void onLocationUnavailable() {
		}

		@Override
		public void onAddressed(Location location, Address address) {
		}

		@Override
		public void onAddressUnavailable(Location location) {
		}
	}

	@Test
	public void aFixReachesTheSubscriberWhichMayUnsubscribeOnIt() {
		Application app = RuntimeEnvironment.getApplication();
		android.location.LocationManager lm =
				(android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fixes below come from the network provider, so that provider is enabled before the
		// manager subscribes.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		FirstFixReceiver receiver = new FirstFixReceiver();
		receiver.mManager = new LocationManager(app);
		receiver.mManager.subscribeLocationUpdates(receiver);

		Location fix = fix(48.85, 2.35);
		shadowOf(lm).simulateLocation(fix);
		// Fixes are delivered through the main looper; idling after each fix makes the first one
		// arrive, and the unsubscribe happen, before the second fix is sent.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lm).simulateLocation(fix(45.76, 4.83));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, receiver.mFixes.size());
		assertEquals(48.85, receiver.mFixes.get(0).getLatitude(), 1e-9);
		// The manager keeps the very Location object it passed on, not a copy.
		assertSame(receiver.mFixes.get(0), receiver.mManager.getLastKnownLocation());
	}

	@Test
	public void formatAddressGivesStreetAndCity() {
		Address full = new Address(Locale.FRANCE);
		full.setThoroughfare("Rue de Rivoli");
		full.setLocality("Paris");
		full.setAdminArea("Ile-de-France");
		// With a street and a city present, only those two appear and the region is left out.
		assertEquals("Rue de Rivoli, Paris", LocationManager.formatAddress(full));

		Address rural = new Address(Locale.FRANCE);
		rural.setSubAdminArea("Morbihan");
		rural.setAdminArea("Bretagne");
		// Without a street or a city, the sub-region and region are used instead.
		assertEquals("Morbihan, Bretagne", LocationManager.formatAddress(rural));

		// A null address gives an empty string rather than an exception.
		assertEquals("", LocationManager.formatAddress(null));
	}

	/**
	 * Builds a network-provider fix stamped with the current time, at the given position.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(android.location.LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
