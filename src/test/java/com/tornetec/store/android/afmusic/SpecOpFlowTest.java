/*
 * Walks each special operation from the intro that HomeActivity starts for the zone's operation
 * through to its result screen, using the intents Robolectric records as started for a result. The
 * sky step is not aimed but answered directly as won, and the result screen's intent is then
 * checked. For the blind test, each question screen runs against a real PlayerService that the
 * test feeds its start intents. The zone is chosen by locating the device at a point the test
 * server knows. A last test checks that saving the winner's data needs the passport box checked
 * when the intent asks for it.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.LoginChooserTest.next;
import static com.tornetec.store.android.afmusic.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;

import com.tornetec.store.android.afmusic.activity.HomeActivity;
import com.tornetec.store.android.afmusic.activity.SkyActivity;
import com.tornetec.store.android.afmusic.activity.UnlockSongActivity;
import com.tornetec.store.android.afmusic.activity.specop.AirPlaneActivity;
import com.tornetec.store.android.afmusic.activity.specop.BaseSpecOpIntroActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestIntroActivity;
import com.tornetec.store.android.afmusic.activity.specop.BlindTestQuestionActivity;
import com.tornetec.store.android.afmusic.activity.specop.HiddenSongActivity;
import com.tornetec.store.android.afmusic.activity.specop.SpecOpConfirmDataActivity;
import com.tornetec.store.android.afmusic.activity.specop.SpecOpFinishActivity;
import com.tornetec.store.android.afmusic.model.BlindTestSpecOp;
import com.tornetec.store.android.afmusic.model.QuestionModel;
import com.tornetec.store.android.afmusic.service.PlayerService;
import com.tornetec.store.android.afmusic.system.Intentor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The special operations, each from the intro home opens for the zone's operation
 * (the aiming in the sky is SkyTest's, so the sky's outcome is given here), and the confirmation
 * of the winner's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecOpFlowTest {

	/**
	 * Prefix of the app's intent extra keys, which the tests spell out.
	 */
	private static final String PREFIX = "com.tornetec.store.android.afmusic.";
	private static final int[] ANSWERS = { R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4 };

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Signs in at the zone (a point of the server's data) and opens home, which shows the intro. */
	private static <T extends Activity> T intro(double latitude, double longitude, Class<T> expected) throws Exception {
		// The device is located and signed in before home opens, because home chooses which intro
		// to start.
		TestSupport.locate(latitude, longitude);
		TestSupport.signIn();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Home starts the intro itself; the test rebuilds the intro from the recorded intent, so
		// it gets the same extras.
		Intent intro = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), intro.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intro).setup().get();
	}

	/** Ends the spec op's sky as won; returns the result screen asked for next. */
	private static Intent skyThenResult(BaseSpecOpIntroActivity intro, int type) {
		// The sky must be asked for with the given spec op type; its result is fed back as
		// RESULT_OK without any aiming.
		IntentForResult sky = next(intro, SkyActivity.class, 3);
		assertEquals(type, sky.intent.getIntExtra(PREFIX + "EXTRA_SPEC_OP_TYPE", -1));
		shadowOf(intro).receiveResult(sky.intent, Activity.RESULT_OK, null);
		// After a won sky, the intro asks for SpecOpFinishActivity; that intent is returned so the
		// caller can check the success extra.
		return next(intro, SpecOpFinishActivity.class, 7).intent;
	}

	@Test
	public void hiddenSongFoundUnlocksItAfterTheResult() throws Exception {
		HiddenSongActivity intro = intro(43.30, 5.37, HiddenSongActivity.class);
		intro.onPlay(null);
		Intent result = skyThenResult(intro, 1);
		assertTrue(result.getBooleanExtra(PREFIX + "EXTRA_BLIND_TEST_SUCCESS", false));

		// Returning RESULT_OK from the result screen makes the intro start UnlockSongActivity
		// without a song id, and finish.
		shadowOf(intro).receiveResult(result, Activity.RESULT_OK, null);
		Intent unlock = shadowOf(intro).getNextStartedActivity();
		assertEquals(UnlockSongActivity.class.getName(), unlock.getComponent().getClassName());
		assertFalse(unlock.hasExtra(PREFIX + "EXTRA_SONG_ID"));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void airplaneHeldGivesAWin() throws Exception {
		AirPlaneActivity intro = intro(45.76, 4.84, AirPlaneActivity.class);
		intro.onPlay(null);
		assertTrue(skyThenResult(intro, 2).getBooleanExtra(PREFIX + "EXTRA_BLIND_TEST_SUCCESS", false));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void blindTestWonWithTheSongsAnsweredOrLostOnAWrongAnswer() throws Exception {
		BlindTestActivity intro = intro(50.63, 3.06, BlindTestActivity.class);
		// One real PlayerService answers every bind to PlayerService, so both blind test runs
		// share it.
		PlayerService player = Robolectric.setupService(PlayerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), player.onBind(null));

		Intent result = play(intro, player, true);
		assertTrue(result.getBooleanExtra(PREFIX + "EXTRA_BLIND_TEST_SUCCESS", false));
		// The won run reports the ids of its songs in this order.
		assertEquals(new ArrayList<String>(Arrays.asList("3", "6", "11")),
				result.getStringArrayListExtra(PREFIX + "EXTRA_BLIND_TEST_SONG_IDS"));

		// The losing run starts from a new BlindTestActivity built with no extras.
		result = play(Robolectric.setupActivity(BlindTestActivity.class), player, false);
		assertFalse(result.getBooleanExtra(PREFIX + "EXTRA_BLIND_TEST_SUCCESS", true));
	}

	/**
	 * Goes through the cloud and the quiz intro, then answers each question on its screen (every
	 * one right, or the first one wrong); returns the result screen asked for.
	 */
	private static Intent play(BlindTestActivity intro, PlayerService player, boolean right) {
		intro.onPlay(null);
		IntentForResult sky = next(intro, SkyActivity.class, 3);
		shadowOf(intro).receiveResult(sky.intent, Activity.RESULT_OK, null);
		// The quiz intro's result is fed back as soon as the intro is asked for.
		shadowOf(intro).receiveResult(next(intro, BlindTestIntroActivity.class, 8).intent, Activity.RESULT_OK, null);
		// One question screen is expected for each question of the current spec op, in the order
		// the host asks for them.
		for (QuestionModel question : ((BlindTestSpecOp) MusicInTheSky.getSpecOp()).gaQuestions) {
			IntentForResult asked = next(intro, BlindTestQuestionActivity.class, 5);
			BlindTestQuestionActivity screen = Robolectric.buildActivity(BlindTestQuestionActivity.class, asked.intent).setup().get();
			// The host only records the start (after the screen's bind): the service is given it.
			List<Intent> started = shadowOf(screen).getAllStartedServices();
			// Only the last started service intent is delivered, since that is this screen's play
			// request.
			player.onStartCommand(started.get(started.size() - 1), 0, 1);
			// The answer is clicked only once the player is actually playing.
			waitFor(() -> player.playerIsPlaying());
			// A right answer clicks gCorrectAnswer; a wrong one clicks gCorrectAnswer % 4 + 1, the
			// next answer with 4 wrapping to 1. For example, a correct 2 clicks 3, and a correct 4
			// clicks 1; subtracting one indexes ANSWERS.
			screen.findViewById(ANSWERS[(right ? question.gCorrectAnswer : question.gCorrectAnswer % 4 + 1) - 1]).performClick();
			waitFor(screen::isFinishing);
			// The screen's own result code and intent are passed back to the host, as Android
			// would do when the screen finishes.
			shadowOf(intro).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			// A wrong answer must end the quiz, so no further question is asked for.
			if (!right) {
				break;
			}
		}
		// Either way, the host finishes and asks for the result screen.
		assertTrue(intro.isFinishing());
		return next(intro, SpecOpFinishActivity.class, 7).intent;
	}

	@Test
	public void confirmDataWantsThePassportWhenRequired() throws Exception {
		TestSupport.signIn();
		SpecOpConfirmDataActivity confirm = Robolectric.buildActivity(SpecOpConfirmDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecOpConfirmDataActivity.class)
						.putExtra(Intentor.EXTRA_PASSPORT_REQUIRED, true)).setup().get();
		// Saving with the passport box clear shows the passport dialog and keeps the screen open.
		confirm.findViewById(R.id.btnSettingsSave).performClick();
		assertEquals(confirm.getString(R.string.spec_op_valid_passport_required_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(confirm.isFinishing());

		((CheckBox) confirm.findViewById(R.id.chkHasValidPassport)).setChecked(true);
		confirm.findViewById(R.id.btnSettingsSave).performClick();
		// The save completes asynchronously; once it does, the screen finishes with RESULT_OK and
		// the current user's passport flag is set.
		waitFor(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertTrue(MusicInTheSky.getCurrentUser().isHasvalidpassport());
	}
}
