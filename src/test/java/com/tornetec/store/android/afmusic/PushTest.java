/*
 * Drives the push path under Robolectric against the test server that setUp starts. The first test
 * shows HomeActivity's first start registering the device with GCM at once, and the server
 * learning of it only after the captured registration intent is run through GCMIntentService. The
 * second test shows a received message posting a notification that opens HomeActivity, and a
 * screen opened afterwards going through the splash screen. Both tests poll with waitFor because
 * the service handles each intent on its own thread.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.tornetec.store.android.afmusic.activity.HomeActivity;
import com.tornetec.store.android.afmusic.activity.PlayerActivity;
import com.tornetec.store.android.afmusic.activity.SplashscreenActivity;
import com.tornetec.store.android.afmusic.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Push: the intents the push service delivers reach GCMIntentService, which runs
 * them on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The Robolectric application, fetched for each test so that the GCMRegistrar and shadow
	 * checks read that test's context.
	 */
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		// Both tests reach the server, so it is started before anything else runs.
		TestSupport.startServer();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** At the first start, signed out: HomeActivity registers before the login chooser is shown. */
	@Test
	public void homeRegistersTheDeviceOnTheServer() {
		// The test needs no user signed in, so that HomeActivity takes its first-start path.
		assertNull(MusicInTheSky.getCurrentUserId());
		Robolectric.buildActivity(HomeActivity.class).create();
		// Creating HomeActivity registers the device with GCM right away, but the server knows of
		// it only once GCMIntentService has handled the registration intent.
		assertTrue(GCMRegistrar.isRegistered(mApp));
		assertFalse(GCMRegistrar.isRegisteredOnServer(mApp));

		// Robolectric records the services the app starts instead of running them, so the
		// registration intent is taken from that record and delivered by hand.
		Intent registration = shadowOf(mApp).getNextStartedService();
		// startCommand(0, 1) hands the intent over with no flags and start id 1; the work runs on
		// the service's thread, so the server flag is polled.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(mApp));
	}

	@Test
	public void messageMarksDataStaleAndNotifiesHome() throws Exception {
		TestSupport.signIn();
		assertTrue(MusicInTheSky.hasData());
		// The intent imitates a GCM delivery: the RECEIVE action, aimed explicitly at
		// GCMIntentService, with the text under the message extra.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClass(mApp, GCMIntentService.class).putExtra("message", "New songs nearby");
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted from the service's thread, so id 0 is polled until it exists.
		waitFor(() -> shadowOf(manager).getNotification(0) != null);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("New songs nearby", notification.tickerText);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The next screen, here the player of a song tapped meanwhile, reloads through the splash.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, PlayerService.class),
				Robolectric.buildService(PlayerService.class).create().get().onBind(null));
		// PlayerActivity's bind to PlayerService is answered with the binder registered above;
		// setup() then creates, starts and resumes the player.
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
		assertEquals(SplashscreenActivity.class.getName(),
				shadowOf(player.get()).getNextStartedActivity().getComponent().getClassName());
		player.pause();
	}
}
