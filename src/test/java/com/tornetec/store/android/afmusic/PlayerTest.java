/*
 * Drives PlayerService with Robolectric's MediaPlayer shadow. That shadow gives every data source
 * the duration set in the info provider and no preparation delay, so songs play and end on the
 * virtual clock. setUp signs in a user built from the same JSON the server sends. It creates the
 * service directly and registers the service's binder for bindService, so screens that bind get
 * this instance. Starting a service by intent only records the intent, so deliverStartedService
 * replays it into onStartCommand. Screen text is awaited by running the main looper, where the
 * player and the screens' progress polls post their work.
 */
package com.tornetec.store.android.afmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.activity.PlayerActivity;
import com.tornetec.store.android.afmusic.activity.PlaylistActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestQuestionActivity;
import com.tornetec.store.android.afmusic.model.BlindTestSpecOp;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.model.ZoneModel;
import com.tornetec.store.android.afmusic.service.PlayerService;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * PlayerService playing a playlist song with its queue behind PlayerActivity, and a blind-test extract.
 * The test plays the host: it runs the service the screens start and hands its binder to their binds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Three minutes in milliseconds, matching the "3:00" in each song's JSON and the 03:00 the
	 * player shows.
	 */
	private static final int SONG_MS = 180000;
	private PlayerService mService;

	static JSONObject song(String id, String title) throws Exception {
		return new JSONObject().put("songID", id).put("title", title).put("album", "Album " + id).put("artist", "Artist " + id)
				.put("duration", "3:00").put("imageurl", "").put("thumbnailurl", "").put("filepath", "http://localhost/" + id + ".mp3");
	}

	/** A signed-in user with its playlist, in a zone with its songs, loaded as the server's answers are. */
	static void signIn(JSONArray playlist, JSONArray zoneSongs) throws Exception {
		UserModel user = new UserModel(new JSONObject().put("email", "p@example.com").put("firstname", "P").put("lastname", "Q")
				.put("facebookID", "").put("userID", "0").put("birthdate", "1990-01-01").put("optin", "0").put("hasvalidpassport", "0"));
		user.setSongs(playlist);
		MusicInTheSky.setUser(user);
		// The zone's songs are nested one level down: an array whose single element is zoneSongs.
		MusicInTheSky.setZone(new ZoneModel(new JSONObject().put("label", "Zone").put("songs", new JSONArray().put(zoneSongs))));
	}

	/** Three songs in the playlist, A, B, C once sorted by title. */
	@Before
	public void setUp() throws Exception {
		// Given in the order C, A, B; only A carries fav 1, which is why the star shows checked
		// once song A plays.
		signIn(new JSONArray().put(song("3", "C")).put(song("1", "A").put("fav", 1)).put(song("2", "B")), new JSONArray());
		// Every data source lasts SONG_MS and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
		mService = Robolectric.buildService(PlayerService.class).create().get();
		// Any bindService to PlayerService now connects to mService's binder rather than creating
		// a new service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), mService.onBind(null));
	}

	/** Hands the intent a screen started the service with to the service (Robolectric lists the binds too). */
	static void deliverStartedService(PlayerService service) {
		// A start carrying extras must already be queued, because once the queue is empty the null
		// intent makes the loop throw.
		Intent intent;
		do
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (intent.getExtras() == null);
		assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
		// Flags 0 and start id 1, the values the first start of a service receives.
		service.onStartCommand(intent, 0, 1);
	}

	/** Runs the main looper, where the player and the screens' polls post, until the text shows. */
	private static void waitForText(Activity a, int id, String text) {
		TextView view = (TextView) a.findViewById(id);
		// contentEquals compares against the CharSequence the view holds, which need not be a
		// String.
		TestSupport.waitFor(() -> text.contentEquals(view.getText()));
	}

	@Test
	public void playlistSongPlaysWithItsQueue() throws Exception {
		PlaylistActivity playlist = Robolectric.setupActivity(PlaylistActivity.class);
		ListView list = (ListView) playlist.findViewById(R.id.lstPlaylist);
		// Row 0 is the first song after sorting, which is A.
		list.performItemClick(list.getChildAt(0), 0, 0);
		deliverStartedService(mService);
		// Built from the intent the playlist screen started, and only created, so the star can be
		// tapped before any song is shown.
		ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, shadowOf(playlist).getNextStartedActivity()).create();
		// A tap on the star before any song shows sends nothing.
		CheckBox star = (CheckBox) screen.get().findViewById(R.id.btnFavorite);
		star.performClick();
		PlayerActivity player = screen.start().postCreate(null).resume().visible().get();
		waitForText(player, R.id.txtSong, "A");
		assertEquals("Artist 1", ((TextView) player.findViewById(R.id.txtArtist)).getText().toString());
		// Checked because song A carries fav 1.
		assertTrue(star.isChecked());
		// A star the server refuses (this user is unknown to it) goes back as it was.
		star.performClick();
		// The star is disabled while its request is out; once it is enabled again, the answer has
		// come back.
		TestSupport.waitFor(star::isEnabled);
		assertTrue(star.isChecked());
		// The model still marks A as a favourite, since the refused change was never applied.
		assertTrue(MusicInTheSky.getSongFromPlaylist("1").isFavourite());
		// 180000 ms is three minutes, shown as 03:00 once the player has prepared.
		waitForText(player, R.id.progressBarPlayerDuration, "03:00");
		assertTrue(mService.playerIsPlaying());

		// Pause toggles without any waiting: the first click pauses and the second resumes.
		player.findViewById(R.id.btnPlayerControlPause).performClick();
		assertFalse(mService.playerIsPlaying());
		player.findViewById(R.id.btnPlayerControlPause).performClick();
		assertTrue(mService.playerIsPlaying());

		// Nothing before the first song; next follows the list to its end, where it refuses.
		player.findViewById(R.id.btnPlayerControlPrev).performClick();
		// Prev on the first song leaves A in place, checked at once because nothing changes.
		assertEquals("A", ((TextView) player.findViewById(R.id.txtSong)).getText().toString());
		player.findViewById(R.id.btnPlayerControlNext).performClick();
		waitForText(player, R.id.txtSong, "B");
		player.findViewById(R.id.btnPlayerControlNext).performClick();
		waitForText(player, R.id.txtSong, "C");
		// Calling the service directly on the last song returns false, and C stays current, as the
		// following prev to B shows.
		assertFalse(mService.playerNext());
		player.findViewById(R.id.btnPlayerControlPrev).performClick();
		waitForText(player, R.id.txtSong, "B");

		// When a song ends the next one of the queue plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS));
		// Advancing the clock by a whole song lets the shadowed player complete B, so C plays next
		// from the queue.
		waitForText(player, R.id.txtSong, "C");

		// Back stops playback, clears the current song and stops the service, then finishes the
		// screen.
		player.onBackPressed();
		assertFalse(mService.playerIsPlaying());
		assertNull(mService.playerGetPlayedSong());
		assertEquals(PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void blindTestExtractPlaysWithItsDuration() throws Exception {
		// A blind test with a single question, whose extract the screen plays, and a single
		// answer.
		JSONObject answer = new JSONObject().put("order", "1").put("artist", "Artist").put("title", "Title");
		MusicInTheSky.setSpecOp(new BlindTestSpecOp(new JSONObject().put("operationID", "1").put("operationtypeID", "3")
				.put("introtitle", "").put("intro", "").put("hasdraw", false).put("reglement", "").put("success", "").put("successtitle", "")
				.put("loose", "").put("loosetitle", "").put("fb", new JSONObject().put("title", "").put("link", "").put("subtitle", "").put("text", ""))
				.put("questions", new JSONArray().put(new JSONObject().put("order", 1).put("extractpath", "http://localhost/extract1.mp3")
						.put("correct", 1).put("songID", "1").put("answers", new JSONArray().put(answer))))));
		// The question screen runs only while an operation is on; this is turned off further down
		// to watch the screen close.
		MusicInTheSky.setHasSpecOp(true);
		// Extracts last 30 seconds, which shows as 00:30.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		ActivityController<BlindTestQuestionActivity> screen = Robolectric.buildActivity(BlindTestQuestionActivity.class).setup();
		BlindTestQuestionActivity question = screen.get();
		// The question screen starts the service itself to play its extract.
		deliverStartedService(mService);
		waitForText(question, R.id.progressBarPlayerDuration, "00:30");
		assertTrue(mService.playerIsPlaying());
		// An extract is no playlist song, so the service reports no played song while it plays.
		assertNull(mService.playerGetPlayedSong());
		// Left without an answer, the screen stops its poll's thread.
		screen.pause().stop().destroy();
		// mExecutor is private, so it is read by reflection; a shut-down executor shows that the
		// poll stopped along with the screen.
		assertTrue(ReflectionHelpers.<ExecutorService>getField(question, "mExecutor").isShutdown());

		// Once the operation is over, its screen closes without asking anything.
		MusicInTheSky.setHasSpecOp(false);
		BlindTestQuestionActivity late = Robolectric.setupActivity(BlindTestQuestionActivity.class);
		assertTrue(late.isFinishing());
		// Closed at once, the screen never fills the position text, so it stays empty.
		assertEquals("", ((TextView) late.findViewById(R.id.txtPosition)).getText().toString());
	}
}
