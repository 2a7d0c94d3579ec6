/*
 * Tests the signed-out way in with Robolectric. Screens are never really launched. Each test reads
 * the intent a screen started for a result, builds the next activity from it, and feeds the
 * outcome back with receiveResult. next() pops the latest intent started for a result and checks
 * its target and request code. The server is started before each test, so the chooser's second
 * button signs in against it for real.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tornetec.store.android.afmusic.activity.HomeActivity;
import com.tornetec.store.android.afmusic.activity.LoginChooser;
import com.tornetec.store.android.afmusic.activity.LoginSignupMailActivity;
import com.tornetec.store.android.afmusic.activity.SplashscreenActivity;
import com.tornetec.store.android.afmusic.system.PersistentStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The ways in: home sends a signed-out user to the chooser, by e-mail or Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChooserTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** The next screen started for a result, checked against the one expected. */
	static IntentForResult next(Activity from, Class<?> expected, int requestCode) {
		// Pops the intent, so the next call sees the screen started after this one.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	@Test
	public void signedOutHomeGoesThroughTheChooserAndTheMailLogin() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		IntentForResult login = next(home, LoginChooser.class, 1);
		LoginChooser chooser = Robolectric.buildActivity(LoginChooser.class, login.intent).setup().get();
		// As soon as it is created, the chooser also starts the splash screen for a result, with
		// code 2.
		next(chooser, SplashscreenActivity.class, 2);

		chooser.findViewById(R.id.btnMail).performClick();
		IntentForResult mail = next(chooser, LoginSignupMailActivity.class, 1);
		// The login itself, through the mail screen, is AccountTest's.
		TestSupport.signIn();
		// With a user now signed in, an OK result from the mail screen makes the chooser finish
		// with OK itself.
		shadowOf(chooser).receiveResult(mail.intent, Activity.RESULT_OK, null);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		// Home gets the chooser's OK. Pausing and resuming lets it check the user again, and with
		// one signed in it neither finishes nor asks for a login a second time.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void facebookWayLogsInToTheServer() {
		LoginChooser chooser = Robolectric.setupActivity(LoginChooser.class);
		chooser.findViewById(R.id.btnFacebook).performClick();
		// This sign-in goes through the server, so the test polls until the chooser closes.
		waitFor(chooser::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The way the user logged in is remembered in storage.
		assertTrue(PersistentStorage.readBoolean(chooser, PersistentStorage.PREF_LOGGED_THROUGH_FACEBOOK, false));
		assertFalse(MusicInTheSky.getCurrentUser().getFacebookId().isEmpty());
		assertEquals("Riverside Park", MusicInTheSky.getZone().getName());
	}
}
