/*
 * Helpers for the Robolectric tests that drive the app against the local API server. startServer
 * starts that server once per run and gives every sound a fixed length. locate feeds a GPS fix
 * through the shadow location manager. load runs an API call on the caller's thread through a
 * throwaway background controller, so that handleData fills the app's models before it returns,
 * and signIn builds on load with a fresh address. waitFor pumps the main looper until a condition
 * holds. startServer must come first, since signIn and load reach the server.
 */
package com.tornetec.store.android.afmusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.tornetec.store.android.afmusic.controller.AbsBackgroundController;
import com.zalravio.wilda.network.RequestException;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared by the tests that run the app against the server stand-in (apiserver.ApiServer).
 */
public final class TestSupport {

	public static final String PASSWORD = "secret1";

	/** A call of system.API whose answer the app loads through AbsController.handleData. */
	public interface ApiCall {
		JSONObject call() throws RequestException;
	}

	/** Starts the server stand-in, shared by all the tests of the run; gives the app's sounds a length. */
	public static void startServer() {
		apiserver.ApiServer.ensureStarted();
		// Every data source reports a duration of 1000 ms and is prepared with no delay, so the
		// app's players can prepare and play whatever file they are given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * The device's first location fix, which the app keeps (the server answers the zone nearest it).
	 * From GPS: the only provider the host enables, so the one the app listens to.
	 */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix reaches listeners through posts to the main looper; idling it delivers the fix
		// before locate returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loads the answer of the call into the app's models as its controllers do. */
	public static void load(final ApiCall call) throws RequestException {
		// doInBackground is called directly rather than through an execute call, so the load is
		// synchronous and a RequestException from the call reaches the test;
		// onBackgroundJobComplete is never called, which is why it may stay empty.
		new AbsBackgroundController<Void, Void>(RuntimeEnvironment.getApplication()) {
			@Override
			public Void doInBackground(Void... args) throws RequestException {
				handleData(call.call());
				return null;
			}

			@Override
			public void onBackgroundJobComplete(Void result) {
			}
		}.doInBackground();
	}

	/** Signs up a new user (e-mail unique in the run) and loads it with its zone; returns the e-mail. */
	public static String signIn() throws RequestException {
		// The server keeps its users for the whole run and answers 409 to a second signup with the
		// same e-mail, so the nanosecond clock keeps each test's address distinct.
		final String email = "user" + System.nanoTime() + "@example.com";
		load(() -> com.tornetec.store.android.afmusic.system.API.signup(email, PASSWORD, "Lane", "Robin", "1990-3-7", "0"));
		return email;
	}

	/** Runs the main looper (and its clock) until the condition holds: background jobs post their results there. */
	public static void waitFor(BooleanSupplier condition) {
		// This is a 15-second wall-clock deadline; fail throws an AssertionError, which is the
		// only way out of the loop besides the condition.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// idleFor also advances the looper's clock by 50 ms on each round, so delayed posts
			// run too; the short sleep then gives background threads real time to post their
			// results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupted status is restored and the loop goes on; only the condition or
				// the deadline ends it.
				Thread.currentThread().interrupt();
			}
		}
	}
}
