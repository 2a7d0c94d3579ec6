/*
 * Robolectric tests that run the app's activities and player service against the shared API
 * server, then check both the app's models (MusicInTheSky) and the server's own state, read back
 * with direct API calls. The server is never reset between tests, so each test gets its own fresh
 * user from TestSupport.signIn, and it calls locate first where the zone matters. Asynchronous
 * loads are awaited with TestSupport.waitFor, which pumps the main looper while background jobs
 * post their results to it.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.activity.PlayerActivity;
import com.tornetec.store.android.afmusic.activity.PlaylistActivity;
import com.tornetec.store.android.afmusic.activity.SplashscreenActivity;
import com.tornetec.store.android.afmusic.activity.TermsAndConditionsActivity;
import com.tornetec.store.android.afmusic.activity.UnlockSongActivity;
import com.tornetec.store.android.afmusic.activity.specop.SpecOpFinishActivity;
import com.tornetec.store.android.afmusic.model.HiddenSongSpecOp;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.service.PlayerService;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The zone, playlist and special-operation jobs against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

	/**
	 * Extra names for SpecOpFinishActivity are written out as this package prefix plus the key.
	 */
	private static final String PREFIX = "com.tornetec.store.android.afmusic.";

	@Before
	public void setUp() {
		// This runs before every test, but the server starts only once: ensureStarted returns
		// early once a server is running or something already answers on its port.
		TestSupport.startServer();
	}

	private static Intent intent(Class<?> activity) {
		return new Intent(RuntimeEnvironment.getApplication(), activity);
	}

	@Test
	public void splashLoadsTheZoneNearTheUserWithPlaylistSpecOpAndShareTexts() throws Exception {
		// The server answers the zone nearest the position given, which for this fix is expected
		// to be "Old Harbour".
		TestSupport.locate(43.30, 5.37);
		TestSupport.signIn();
		// The answer is not loaded; the call only makes the server record song 5 as unlocked for
		// the new user, so that the splash's own load must bring it into the playlist.
		API.unlockSong("5");
		// Clearing the zone that signIn loaded means the zone assertions below pass only if the
		// splash loads the zone again.
		MusicInTheSky.setZone(null);

		SplashscreenActivity splash = Robolectric.setupActivity(SplashscreenActivity.class);
		waitFor(splash::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertEquals("Old Harbour", MusicInTheSky.getZone().getName());
		assertEquals(3, MusicInTheSky.getZone().getSongs().size());
		assertEquals("Glass Garden", MusicInTheSky.getSongFromPlaylist("5").getTitle());
		assertTrue(MusicInTheSky.hasSpecOp());
		assertEquals("Hidden Signal", ((HiddenSongSpecOp) MusicInTheSky.getSpecOp()).gSong.getTitle());
		assertNotNull(MusicInTheSky.getFbUnlock());
	}

	@Test
	public void splashFailureShowsAToastAndGivesNoResultOk() throws Exception {
		// The server has no user with this id and answers 404 to calls that name it, so the
		// splash's load fails.
		MusicInTheSky.setUser(new UserModel(new JSONObject("{email:'',firstname:'',lastname:'',facebookID:'',"
				+ "userID:'unknown',birthdate:'',optin:'0',hasvalidpassport:'0'}")));
		SplashscreenActivity splash = Robolectric.setupActivity(SplashscreenActivity.class);
		waitFor(splash::isFinishing);
		assertEquals(splash.getString(R.string.message_no_connection), ShadowToast.getTextOfLatestToast());
		assertNotEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
	}

	@Test
	public void unlockAddsTheSongToThePlaylist() throws Exception {
		TestSupport.signIn();
		UnlockSongActivity unlock = Robolectric.buildActivity(UnlockSongActivity.class,
				intent(UnlockSongActivity.class).putExtra(Intentor.EXTRA_SONG_ID, "2")).setup().get();
		// A fresh user from signIn starts with no songs, so a size of one means the unlock's
		// answer has been loaded.
		waitFor(() -> MusicInTheSky.getCurrentUser().getSongs().size() == 1);
		assertEquals("2", MusicInTheSky.getCurrentUser().getSongs().get(0).getSongID());
		assertEquals("Paper Planes at Dusk", ((TextView) unlock.findViewById(R.id.txtSong)).getText().toString());
	}

	@Test
	public void favouriteIsKeptByTheServer() throws Exception {
		TestSupport.signIn();
		// This makes song 3 the user's only song, so it is the playlist's first row and the first
		// entry of the server's songlist.
		TestSupport.load(() -> API.unlockSong("3"));
		PlaylistActivity playlist = Robolectric.setupActivity(PlaylistActivity.class);
		ListView list = (ListView) playlist.findViewById(R.id.lstPlaylist);
		// Without a layout pass the ListView has no child views; populateItems creates them, so
		// getChildAt(0) is not null.
		shadowOf(list).populateItems();
		CheckBox star = (CheckBox) list.getChildAt(0).findViewById(R.id.chkFavorite);
		star.performClick();
		// Waiting on isEnabled as well as on the flag lets the favourite request settle before the
		// server is queried below.
		waitFor(() -> MusicInTheSky.getSongFromPlaylist("3").isFavourite() && star.isEnabled());

		assertEquals(1, API.zoneSearch().getJSONObject("user").getJSONArray("songlist").getJSONObject(0).getInt("fav"));

		// The player's star sets the flag it sent, though the playlist changed the flag meanwhile.
		PlayerService service = Robolectric.setupService(PlayerService.class);
		// Binding to PlayerService then reaches this service instance, so the playlist and the
		// player talk to the same service.
		shadowOf(playlist.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(playlist, PlayerService.class), service.onBind(null));
		list.performItemClick(list.getChildAt(0), 0, 0);
		PlayerTest.deliverStartedService(service);
		// The player is built from the intent that the row click started.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(playlist).getNextStartedActivity()).setup().get();
		CheckBox playerStar = (CheckBox) player.findViewById(R.id.btnFavorite);
		// The player shows the star checked because the song was made a favourite above.
		waitFor(playerStar::isChecked);
		star.performClick();
		waitFor(() -> !MusicInTheSky.getSongFromPlaylist("3").isFavourite() && star.isEnabled());
		playerStar.performClick();
		waitFor(playerStar::isEnabled);
		// playerStar was still checked when it was clicked, so the click unchecks it and sends 0:
		// the model and the server end at 0 instead of being toggled back to 1 from the model's
		// already cleared flag.
		assertFalse(MusicInTheSky.getSongFromPlaylist("3").isFavourite());
		assertEquals(0, API.zoneSearch().getJSONObject("user").getJSONArray("songlist").getJSONObject(0).getInt("fav"));
	}

	@Test
	public void termsAreDownloaded() throws Exception {
		TermsAndConditionsActivity terms = Robolectric.setupActivity(TermsAndConditionsActivity.class);
		TextView text = (TextView) terms.findViewById(R.id.txtTermsAndConditions);
		// The terms arrive in the background, so non-empty text marks their arrival.
		waitFor(() -> text.getText().length() > 0);
		assertEquals(API.getTermsAndConditions().getString("terms"), text.getText().toString());
	}

	@Test
	public void aConfirmedWinSendsTheParticipationAndShowsTheServersMessage() throws Exception {
		// The zone nearest this fix has a special operation; the server answers a successful
		// participation with that operation's "participation" text, which is the toast checked at
		// the end.
		TestSupport.locate(50.63, 3.06);
		TestSupport.signIn();
		ActivityController<SpecOpFinishActivity> controller = Robolectric.buildActivity(SpecOpFinishActivity.class,
				intent(SpecOpFinishActivity.class).putExtra(PREFIX + "EXTRA_BLIND_TEST_SUCCESS", true)
						.putStringArrayListExtra(PREFIX + "EXTRA_BLIND_TEST_SONG_IDS", new ArrayList<String>(Arrays.asList("3", "6", "11"))))
				.setup();
		SpecOpFinishActivity finish = controller.get();
		finish.onPlay(null);
		// onPlay starts a confirmation activity for a result instead of sending the participation
		// at once.
		ShadowActivity.IntentForResult confirm = shadowOf(finish).getNextStartedActivityForResult();
		assertEquals(6, confirm.requestCode);
		shadowOf(finish).receiveResult(confirm.intent, Activity.RESULT_OK, null);
		// The confirmation's result is delivered, then the activity is paused and resumed as it
		// would be on coming back from it; only then is the participation sent.
		controller.pause().resume();

		waitFor(finish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
		// This text comes from the server's answer, not from the app's resources.
		assertEquals("Your entry in the music player draw is recorded. Good luck!", ShadowToast.getTextOfLatestToast());
	}
}
