/*
 * Plays one blind test question. The question index comes from the launching intent, the song is
 * played through PlayerService, and the answer buttons are filled from the question. A
 * single-thread scheduled executor polls the player every 200 ms and shows a waiting dialog until
 * a duration is known; the same executor later times the answer feedback. After an answer the
 * screen returns RESULT_OK, RESULT_WRONG_ANSWER or RESULT_LAST_ANSWER together with its own
 * intent, so the caller can read the index back. It then stops playback and the service and
 * closes.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.activity.BaseSessionActivity;
import com.tornetec.store.android.afmusic.fragment.ProgressDialog;
import com.tornetec.store.android.afmusic.model.BlindTestSpecOp;
import com.tornetec.store.android.afmusic.model.QuestionModel;
import com.tornetec.store.android.afmusic.service.PlayerService;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.system.Util;
import com.tornetec.store.android.afmusic.view.BlindTestButton;
import com.tornetec.store.android.afmusic.view.SongProgressBar;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BlindTestQuestionActivity extends BaseSessionActivity {
	
	private static final String TAG = "MITSBlindTest";
	
	private SongProgressBar mSongProgress;
	
	private BlindTestSpecOp mBlindTest;
	private BlindTestButton[] mAnswerButtons;
	private QuestionModel mQuestion;
	
	private PlayerService mPlayerService;
	private ScheduledThreadPoolExecutor mExecutor;
	
	private Finisher mFinishTask;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blind_test);
		mSongProgress = (SongProgressBar)findViewById(R.id.songProgress);
		// With one thread, the poll, the feedback step and the finisher never run at the same
		// time.
		mExecutor = new ScheduledThreadPoolExecutor(1);
		getWindow().setBackgroundDrawableResource(R.drawable.blind_test_bg_1280);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Bound on every start and unbound in onStop; mPlayerService stays null until the
		// connection callback arrives.
		bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected()");
			PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
			mPlayerService = binder.getService();
			mSongProgress.onPlayerServiceConnected(mPlayerService);
		}
		
		public void onServiceDisconnected(ComponentName className) {
			mPlayerService = null;
			mSongProgress.onPlayerServiceDisconnected();
		}
	};
	
	@Override
	protected void onStop() {
		unbindService(mPlayerServiceConnection);
		super.onStop();
	}
	
	@Override
	protected boolean isSpecOpActivity() {
		return true;
	}
	
	@Override
	protected void onReady() {
		int questionIndex = getIntent().getIntExtra(Intentor.EXTRA_BLIND_TEST_QUESTION, 0);
		
		mBlindTest = (BlindTestSpecOp)MusicInTheSky.getSpecOp();
		mQuestion = mBlindTest.gaQuestions.get(questionIndex);
		mAnswerButtons = new BlindTestButton[4];
		mAnswerButtons[0] = (BlindTestButton)findViewById(R.id.btnAnswer1);
		mAnswerButtons[1] = (BlindTestButton)findViewById(R.id.btnAnswer2);
		mAnswerButtons[2] = (BlindTestButton)findViewById(R.id.btnAnswer3);
		mAnswerButtons[3] = (BlindTestButton)findViewById(R.id.btnAnswer4);
		// Only as many buttons as there are answers are shown. The list must hold at most four
		// entries, since each index picks a slot in the four-button array.
		for (int i = 0; i < mQuestion.gaAnswers.size(); i++) {
			BlindTestButton btn = mAnswerButtons[i];
			btn.setVisibility(View.VISIBLE);
			btn.setAnswer(mQuestion.gaAnswers.get(i));
		}
		((TextView)findViewById(R.id.txtPosition)).setText(String.format("%d/%d", questionIndex+1, mBlindTest.gaQuestions.size()));
		
		Intentor.playSongInService(this, mQuestion.gSongUrl);
		// Starts at once and repeats every 200 ms on the executor thread.
		mExecutor.scheduleAtFixedRate(progressExecutorTask, 0, 200, TimeUnit.MILLISECONDS);
		ready = true;
	}
	
	@Override
	public void onPause() {
		// The dialog is hidden before ready is cleared, because hideProgress ignores calls while
		// ready is false.
		hideProgress();
		ready = false;
		mExecutor.remove(progressExecutorTask);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Left without quitting or answering, the screen still stops its executor's thread.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Creates the dialog only once while ready. Cancelling it leads to the quit confirmation
	 * instead of simply closing the dialog.
	 */
	private void showProgress() {
		if (ready) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.getInstance(getString(R.string.player_waiting));
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener () {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackPressed();
					}
				});
				progressDialog.show(this.getSupportFragmentManager(), "ProgressDialog");
			}
		}
	}
	
	
	private void hideProgress() {
		if (ready) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	// Shows the waiting dialog until the player reports a duration
	private Runnable progressExecutorTask = new Runnable() {
		public void run() {
			// The poll runs on the executor thread, so the dialog work is moved to the UI thread.
			// A service that is not yet bound counts the same as a zero duration.
			runOnUiThread(new Runnable() {
				public void run() {
					if (mPlayerService != null) {
						if(mPlayerService.playerGetDuration() != 0) {
							hideProgress();
						} else {
							showProgress();
						}
					} else {
						showProgress();
					}
				}
			});
		}
	};
	
	
	private boolean ready;
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BlindTestQuestionActivity.this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.spec_op_confirm_quit_title);
		builder.setPositiveButton(R.string.spec_op_confirm_quit_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Runs the base back handling, then stops playback, the executor and the service.
				// No result is set, so the caller receives RESULT_CANCELED.
				BlindTestQuestionActivity.super.onBackPressed();
				cleanAndFinish();
			}});
		builder.setNegativeButton(R.string.spec_op_confirm_quit_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}}).show();
	}
	
	/**
	 * Stopping the player is skipped when no service is bound. shutdownNow also drops any pending
	 * poll or finisher.
	 */
	private void cleanAndFinish() {
		if (mPlayerService != null) {
			mPlayerService.playerStop();
		}
		mExecutor.shutdownNow();
		stopService(new Intent(BlindTestQuestionActivity.this, PlayerService.class));
		finish();
	}
	
	/**
	 * Straight away it plays a click sound, disables the buttons and pauses the music. After 1 s
	 * the verdict sound plays and the correct button, and a wrong pick, are coloured. After 2 s
	 * more the Finisher returns the result. For example, picking 3 when 1 is correct marks 3
	 * pressed, then 1 correct and 3 incorrect, and returns RESULT_WRONG_ANSWER.
	 */
	private void answer(final int answerId) {
		Util.playSound(this, R.raw.sound_quiz_click);
		final boolean isCorrect = mQuestion.gCorrectAnswer == answerId;
		for (BlindTestButton btn : mAnswerButtons) {
			btn.setEnabled(false);
		}
		// 1: last question answered correctly, RESULT_OK: correct, 2: wrong
		int resultType;
		// The last question is recognised by identity with the final list element, so only a
		// correct answer there yields RESULT_LAST_ANSWER.
		if (isCorrect && mQuestion == mBlindTest.gaQuestions.get(mBlindTest.gaQuestions.size()-1)) {
			resultType = RESULT_LAST_ANSWER;
		} else if (isCorrect) {
			resultType = RESULT_OK;
		} else {
			resultType = RESULT_WRONG_ANSWER;
		}
		final int resultCode = resultType;
		mAnswerButtons[answerId-1].setBackgroundResource(R.drawable.blind_test_button_pressed);
		if (mPlayerService != null) {
			mPlayerService.playerPause();
		}
		mExecutor.schedule(new Runnable() {
			public void run() {
				Util.playSound(BlindTestQuestionActivity.this, isCorrect?R.raw.sound_quiz_correct_answer:R.raw.sound_quiz_wrong_answer);
				runOnUiThread(new Runnable() {
					public void run() {
						for (BlindTestButton btn : mAnswerButtons) {
							if (btn.getAnswer().gNumber == mQuestion.gCorrectAnswer) {
								btn.setBackgroundResource(R.drawable.blind_test_button_correct);
							} else if(!isCorrect && answerId == btn.getAnswer().gNumber) {
								btn.setBackgroundResource(R.drawable.blind_test_button_incorrect);
							}
						}
					}
				});
				// Scheduled from inside the first delayed task, so its 2 s delay starts after the
				// verdict step.
				mFinishTask = new Finisher(resultCode);
				mExecutor.schedule(mFinishTask, 2000, TimeUnit.MILLISECONDS);
			}
		}, 1000, TimeUnit.MILLISECONDS);
	}
	
	public void onAnswer1(View v) { answer(1); }
	public void onAnswer2(View v) { answer(2); }
	public void onAnswer3(View v) { answer(3); }
	public void onAnswer4(View v) { answer(4); }
	
	/**
	 * Carries the result code into the delayed step. The launching intent is returned as result
	 * data, so the caller reads the question index from it.
	 */
	private class Finisher implements Runnable {
		private final int mResultCode;
		public Finisher(int resultCode) {
			mResultCode = resultCode;
		}
		public void run() {
			setResult(mResultCode, getIntent());
			cleanAndFinish();
		}
	};
	
}
