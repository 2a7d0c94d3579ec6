/*
 * Drives the account screens under Robolectric against the server that TestSupport.startServer
 * starts before each test. The tests fill form fields, call the activities' click handlers
 * directly and check toasts, activity results and the stored user. Work the screens post to the
 * main looper runs when the test idles the looper. Answers from the server arrive later, so
 * TestSupport.waitFor polls a condition rather than asserting at once. Where a result could come
 * from the screens themselves, a direct API call confirms that the server really holds the change.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.TestSupport.PASSWORD;
import static com.tornetec.store.android.afmusic.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.activity.ForgottenPasswordActivity;
import com.tornetec.store.android.afmusic.activity.LoginSignupMailActivity;
import com.tornetec.store.android.afmusic.activity.SettingsActivity;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.PersistentStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs against the server stand-in: sign-up, login, forgotten password, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** The tab's fragment view, once the tab host has shown it. */
	private static View tab(FragmentActivity activity, String tag) {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Switching tabs commits the fragment through a post to the main looper, so the looper is
		// idled before the fragment and its view can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void type(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	private static String toast() {
		// Null when no toast has been shown yet; otherwise the text as a String, so it compares
		// equal to getString results.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void signUpThenLogIn() {
		// nanoTime makes a new address on every run, so sign-up never meets an account the server
		// already has.
		String email = "new" + System.nanoTime() + "@example.com";
		LoginSignupMailActivity signup = Robolectric.setupActivity(LoginSignupMailActivity.class);
		View form = tab(signup, "signup");
		type(form, R.id.edtEmail, email);
		type(form, R.id.edtFirstName, "Zoë");
		type(form, R.id.edtLastName, "Lane");
		form.findViewById(R.id.edtDateOfBirth).performClick();
		// Clicking the date field opened a date picker, which is the latest dialog shown.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March; the birthdate later reads 1990-3-7,
		// without zero padding.
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted, so the chosen date is in the form before it is
		// submitted.
		shadowOf(Looper.getMainLooper()).idle();

		type(form, R.id.edtPassword, PASSWORD);
		type(form, R.id.edtPasswordConfirm, "other");
		// A null view is passed because the handler is called directly rather than through a
		// button.
		signup.onCreateAccount(null);
		// The mismatch is caught locally: the toast is there at once, with no waiting, and the
		// screen stays open.
		assertEquals(signup.getString(R.string.signup_passwords_does_not_match), toast());
		assertFalse(signup.isFinishing());

		type(form, R.id.edtPasswordConfirm, PASSWORD);
		signup.onCreateAccount(null);
		// Sign-up goes to the server, so the test polls until the activity finishes instead of
		// checking at once.
		waitFor(signup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		assertEquals(email, MusicInTheSky.getCurrentUser().getEmail());
		assertEquals("1990-3-7", MusicInTheSky.getCurrentUser().getBirthdate());
		assertEquals("Zoë", MusicInTheSky.getCurrentUser().getFirstName());

		// Clears the signed-in user so that the login screen starts signed out.
		MusicInTheSky.setUser(null);
		LoginSignupMailActivity login = Robolectric.setupActivity(LoginSignupMailActivity.class);
		form = tab(login, "login");
		type(form, R.id.edtEmail, email);
		type(form, R.id.edtPassword, "wrong");
		login.onLogin(null);
		// A wrong password is refused by the server, so the test waits for its toast.
		waitFor(() -> "Wrong password.".equals(toast()));
		assertFalse(login.isFinishing());

		type(form, R.id.edtPassword, PASSWORD);
		login.onLogin(null);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(email, MusicInTheSky.getCurrentUser().getEmail());
		// A successful login also loads the user's zone, whose name comes from the server's
		// answer.
		assertEquals("Riverside Park", MusicInTheSky.getZone().getName());
	}

	@Test
	public void forgottenPasswordGivesANewOneThatWorks() throws Exception {
		String email = TestSupport.signIn();
		// The e-mail reaches the screen as an intent extra, so there is nothing to type.
		ForgottenPasswordActivity activity = Robolectric.buildActivity(ForgottenPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ForgottenPasswordActivity.class)
						.putExtra("com.tornetec.store.android.afmusic.EXTRA_EMAIL", email)).setup().get();
		activity.onSubmit(null);
		// The request runs in the background; its answer appears as an alert dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains(email));
		// The new password is the message's last word, after its last space: a message ending "is
		// abc123" gives abc123.
		String password = message.substring(message.lastIndexOf(' ') + 1);
		// Logs in through API directly, so the check rests only on the server accepting the new
		// password.
		assertEquals(email, API.login(email, password).getJSONObject("user").getJSONObject("infos").getString("email"));
	}

	@Test
	public void settingsUpdateTheAccountAndLogoutKeepsOnlyTheSoundSetting() throws Exception {
		String email = TestSupport.signIn();
		// An account without a birth date opens its settings too.
		MusicInTheSky.getCurrentUser().parse(API.updateUser(email, null, "Lane", "Robin", "", "0", "0").getJSONObject("user"));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		View account = tab(settings, "account");
		type(account, R.id.edtFirstName, "Robyn");
		((CheckBox) account.findViewById(R.id.chkChangePassword)).setChecked(true);
		type(account, R.id.edtPassword, "changed1");
		type(account, R.id.edtPasswordConfirm, "changed1");
		settings.onBtnSave(null);
		// Saving goes to the server; the confirmation toast means the answer came back and the
		// local user was updated.
		waitFor(() -> settings.getString(R.string.message_account_modified).equals(toast()));
		assertEquals("Robyn", MusicInTheSky.getCurrentUser().getFirstName());
		// One login with the new password proves that both the password and the first name reached
		// the server.
		assertEquals("Robyn", API.login(email, "changed1").getJSONObject("user").getJSONObject("infos").getString("firstname"));

		((CheckBox) tab(settings, "general").findViewById(R.id.chkSoundEffects)).performClick();
		// Logout asks for confirmation; the positive button carries it out, and idling runs what
		// that click posted.
		settings.onBtnLogout(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertNull(MusicInTheSky.getCurrentUser());
		// After logout the stored user is gone, while the sound setting, which the click above
		// turned off from its default of true, survives.
		assertNull(PersistentStorage.read(settings, PersistentStorage.PREF_USER));
		assertFalse(PersistentStorage.readBoolean(settings, PersistentStorage.PREF_SOUND_EFFECTS, true));
	}
}
