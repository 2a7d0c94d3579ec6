/*
 * Each static method builds an explicit intent for one screen or for PlayerService and starts it
 * from the given activity, with or without a result. The REQUEST_ codes let the caller's
 * onActivityResult tell which screen answered, and the EXTRA_ keys are the names the started
 * component reads back. The spec op skies all go through showSpecOpSky with EXTRA_SPEC_OP_TYPE.
 * playSong sends the service intent before it starts the player screen.
 */
package com.tornetec.store.android.afmusic.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.activity.ForgottenPasswordActivity;
import com.tornetec.store.android.afmusic.activity.LoginChooser;
import com.tornetec.store.android.afmusic.activity.PlayerActivity;
import com.tornetec.store.android.afmusic.activity.PlaylistActivity;
import com.tornetec.store.android.afmusic.activity.SettingsActivity;
import com.tornetec.store.android.afmusic.activity.SkyActivity;
import com.tornetec.store.android.afmusic.activity.SplashscreenActivity;
import com.tornetec.store.android.afmusic.activity.TermsAndConditionsActivity;
import com.tornetec.store.android.afmusic.activity.UnlockSongActivity;
import com.tornetec.store.android.afmusic.activity.specop.AirPlaneActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestIntroActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestQuestionActivity;
import com.tornetec.store.android.afmusic.activity.specop.HiddenSongActivity;
import com.tornetec.store.android.afmusic.activity.specop.SpecOpConfirmDataActivity;
import com.tornetec.store.android.afmusic.activity.specop.SpecOpFinishActivity;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.service.PlayerService;

import java.util.ArrayList;

/**
 * The app's navigation: every screen and the player service are started from here, so the extras
 * and request codes their readers expect are written in one place.
 */
public class Intentor {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSIntentor";

	/**
	 * Request codes, read in the onActivityResult of the activity that starts the screen
	 * (BaseSessionActivity and LoginChooser for 1 and 2, the spec op screens for the others).
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_SPLASHSCREEN = 2;
	/**
	 * The codes must stay distinct, because each onActivityResult tells screens apart by this
	 * number alone.
	 */
	public static final int REQUEST_SPEC_OP_SKY = 3;
	public static final int REQUEST_BLIND_TEST_QUESTION = 5;
	public static final int REQUEST_CONFIRM_DATA = 6;
	public static final int REQUEST_SPEC_OP_RESULT = 7;
	public static final int REQUEST_BLIND_TEST_INTRO = 8;

	/**
	 * Extras, spelled as the screens read them.
	 */
	public static final String EXTRA_EMAIL = "com.tornetec.store.android.afmusic.EXTRA_EMAIL";
	public static final String EXTRA_TERMS = "com.tornetec.store.android.afmusic.EXTRA_TERMS";
	public static final String EXTRA_PLAYER_WITH_CONTROLS = "com.tornetec.store.android.afmusic.EXTRA_PLAYER_WITH_CONTROLS";
	public static final String EXTRA_SPEC_OP_TYPE = "com.tornetec.store.android.afmusic.EXTRA_SPEC_OP_TYPE";
	public static final String EXTRA_BLIND_TEST_SUCCESS = "com.tornetec.store.android.afmusic.EXTRA_BLIND_TEST_SUCCESS";
	public static final String EXTRA_BLIND_TEST_SONG_IDS = "com.tornetec.store.android.afmusic.EXTRA_BLIND_TEST_SONG_IDS";
	public static final String EXTRA_BLIND_TEST_QUESTION = "com.tornetec.store.android.afmusic.EXTRA_BLIND_TEST_QUESTION";
	/**
	 * Read by SpecOpConfirmDataActivity.onConfirm, with false as the default.
	 */
	public static final String EXTRA_PASSPORT_REQUIRED = "com.tornetec.store.android.afmusic.EXTRA_PASSPORT_REQUIRED";

	/**
	 * Read by PlayerService: a song of the playlist or zone by id (the spelling the unlock screen
	 * reads too) with its queue of song ids (absent when there is none), or a bare URL.
	 */
	public static final String EXTRA_SONG_ID = "com.tornetec.store.android.afmusic.EXTRA_SONG_ID";
	public static final String EXTRA_PLAYLIST_IDS = "com.tornetec.store.android.afmusic.EXTRA_PLAYLIST_IDS";
	public static final String EXTRA_URL = "com.tornetec.store.android.afmusic.EXTRA_URL";

	public static void startLoginChooser(Activity a) {
		// The e-mail screen that LoginChooser starts also uses this code, so both levels answer
		// under REQUEST_LOGIN.
		a.startActivityForResult(new Intent(a, LoginChooser.class), REQUEST_LOGIN);
	}

	public static void startSplashscreen(Activity a) {
		a.startActivityForResult(new Intent(a, SplashscreenActivity.class), REQUEST_SPLASHSCREEN);
	}

	/**
	 * Each spec op type has its own intro screen.
	 */
	public static void showSpecOpInfo(Activity a) {
		Class<?> intro;
		// The type is read at call time, so the intro matches the spec op stored at that moment;
		// an unknown type starts nothing.
		switch (MusicInTheSky.getSpecOp().gTypeID) {
		case AbsSpecOps.TYPE_HIDDEN_SONG:
			intro = HiddenSongActivity.class;
			break;
		case AbsSpecOps.TYPE_AIR_PLANE:
			intro = AirPlaneActivity.class;
			break;
		case AbsSpecOps.TYPE_BLIND_TEST:
			intro = BlindTestActivity.class;
			break;
		default:
			return;
		}
		// A plain start: the intro returns no result to the caller.
		a.startActivity(new Intent(a, intro));
	}

	public static void startPlaylist(Activity a) {
		a.startActivity(new Intent(a, PlaylistActivity.class));
	}

	/**
	 * Without EXTRA_SPEC_OP_TYPE the sky shows the zone's songs.
	 */
	public static void startSkyActivity(Activity a) {
		a.startActivity(new Intent(a, SkyActivity.class));
	}

	public static void startSettings(Activity a) {
		a.startActivity(new Intent(a, SettingsActivity.class));
	}

	public static void startForgottenPassword(Activity a, String email) {
		a.startActivity(new Intent(a, ForgottenPasswordActivity.class).putExtra(EXTRA_EMAIL, email));
	}

	/**
	 * Without the extra, the screen downloads the terms.
	 */
	public static void startTermsAndConditions(Activity a, String terms) {
		Intent intent = new Intent(a, TermsAndConditionsActivity.class);
		// A null terms leaves the extra out, which makes the screen download them.
		if (terms != null) {
			intent.putExtra(EXTRA_TERMS, terms);
		}
		a.startActivity(intent);
	}

	/**
	 * The service plays the song with its queue; the player screen only shows what the service
	 * plays, with previous and next when withControls is true.
	 */
	public static void playSong(Activity a, SongModel song, ArrayList<String> playlistIds, boolean withControls) {
		// The song id is enough when playlistIds is null, since the service then makes a queue of
		// that one song.
		Intent service = new Intent(a, PlayerService.class).putExtra(EXTRA_SONG_ID, song.getSongID());
		if (playlistIds != null) {
			service.putStringArrayListExtra(EXTRA_PLAYLIST_IDS, playlistIds);
		}
		a.startService(service);
		a.startActivity(new Intent(a, PlayerActivity.class).putExtra(EXTRA_PLAYER_WITH_CONTROLS, withControls));
	}

	/**
	 * For sounds that are not songs of the playlist: blind test extracts and the airplane's song.
	 */
	public static void playSongInService(Context context, String url) {
		// Takes any Context, so code outside an activity can start playback; EXTRA_URL makes the
		// service drop its queue.
		context.startService(new Intent(context, PlayerService.class).putExtra(EXTRA_URL, url));
	}

	public static void unlockSong(Activity a, SongModel song) {
		// Uses the same EXTRA_SONG_ID key that the service reads, here read by the unlock screen.
		a.startActivity(new Intent(a, UnlockSongActivity.class).putExtra(EXTRA_SONG_ID, song.getSongID()));
	}

	/**
	 * Without a song id, the unlock screen takes the hidden song of the current spec op.
	 */
	public static void unlockHiddenSong(Activity a) {
		a.startActivity(new Intent(a, UnlockSongActivity.class));
	}

	public static void showHiddenSong(Activity a) {
		showSpecOpSky(a, AbsSpecOps.TYPE_HIDDEN_SONG);
	}

	public static void showAirPlane(Activity a) {
		showSpecOpSky(a, AbsSpecOps.TYPE_AIR_PLANE);
	}

	public static void showHiddenCloud(Activity a) {
		// The hidden cloud is the blind test's sky, so it passes TYPE_BLIND_TEST.
		showSpecOpSky(a, AbsSpecOps.TYPE_BLIND_TEST);
	}

	private static void showSpecOpSky(Activity a, int specOpType) {
		// Every spec op sky answers under REQUEST_SPEC_OP_SKY; the screen tells the types apart
		// through EXTRA_SPEC_OP_TYPE.
		a.startActivityForResult(new Intent(a, SkyActivity.class).putExtra(EXTRA_SPEC_OP_TYPE, specOpType), REQUEST_SPEC_OP_SKY);
	}

	public static void showSpecOpResult(Activity a, boolean success, ArrayList<String> songIds) {
		Intent intent = new Intent(a, SpecOpFinishActivity.class);
		intent.putExtra(EXTRA_BLIND_TEST_SUCCESS, success);
		// songIds is put as it is, including when it is null.
		intent.putStringArrayListExtra(EXTRA_BLIND_TEST_SONG_IDS, songIds);
		a.startActivityForResult(intent, REQUEST_SPEC_OP_RESULT);
	}

	public static void showBlindTestIntro(Activity a) {
		a.startActivityForResult(new Intent(a, BlindTestIntroActivity.class), REQUEST_BLIND_TEST_INTRO);
	}

	public static void showBlindTest(Activity a, int questionIndex) {
		// questionIndex chooses the question to show; every question answers under
		// REQUEST_BLIND_TEST_QUESTION.
		a.startActivityForResult(new Intent(a, BlindTestQuestionActivity.class).putExtra(EXTRA_BLIND_TEST_QUESTION, questionIndex), REQUEST_BLIND_TEST_QUESTION);
	}

	public static void startConfirmData(Activity a, boolean passportRequired) {
		// The flag is always written, so the confirm screen reads the caller's choice rather than
		// its default.
		a.startActivityForResult(new Intent(a, SpecOpConfirmDataActivity.class).putExtra(EXTRA_PASSPORT_REQUIRED, passportRequired), REQUEST_CONFIRM_DATA);
	}
}
