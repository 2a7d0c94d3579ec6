/*
 * Runs the blind test sequence. Play opens the hidden cloud step, and each activity result moves
 * the chain on: the intro, then the questions by index, then a result screen. The song ids of
 * correctly answered questions are collected in mSongIds, kept across recreation through the saved
 * state bundle, and passed to the result screen. Any outcome that is not OK ends the run as a loss
 * with the songs gathered so far.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.model.BlindTestSpecOp;
import com.tornetec.store.android.afmusic.system.Intentor;

import java.util.ArrayList;

public class BlindTestActivity extends BaseSpecOpIntroActivity {
	
	@SuppressWarnings("unused") private static final String TAG = "MITSSpecOpIntroActivity";
	
	private static final String BUNDLE_SONG_IDS = "MITS.SONGS_IDS";
	
	private ArrayList<String> mSongIds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored here as well as in onRestoreInstanceState, so the list exists before any
			// later callback reads it.
			mSongIds = savedInstanceState.getStringArrayList(BUNDLE_SONG_IDS);
		} else {
			mSongIds = new ArrayList<String>();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(BUNDLE_SONG_IDS, mSongIds);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSongIds = savedInstanceState.getStringArrayList(BUNDLE_SONG_IDS);
	}
	
	protected void onReady() {
		super.onReady();
	}
	
	public void onPlay(View v) {
		// Only the blind test type starts anything; for any other type the tap has no effect.
		switch (MusicInTheSky.getSpecOp().gTypeID) {
		case AbsSpecOps.TYPE_BLIND_TEST:
			// Hidden cloud
			Intentor.showHiddenCloud(this);
			break;
		default:
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Intentor.REQUEST_SPEC_OP_SKY:
			if (resultCode == RESULT_OK) {
				Intentor.showBlindTestIntro(this);
				return;
			} else {
				Intentor.showSpecOpResult(this, false, mSongIds);
				finish();
				return;
			}
		case Intentor.REQUEST_BLIND_TEST_INTRO:
			if (resultCode == RESULT_OK) {
				Intentor.showBlindTest(this, 0);
				return;
			} else {
				Intentor.showSpecOpResult(this, false, mSongIds);
				finish();
				return;
			}
		case Intentor.REQUEST_BLIND_TEST_QUESTION:
			if (resultCode == RESULT_OK) {
				// The question screen returns its own launching intent, so this extra is the index
				// just answered. For example, index 2 returning OK stores that question's song id
				// and opens index 3.
				int questionIndex = data.getIntExtra(Intentor.EXTRA_BLIND_TEST_QUESTION, 0);
				mSongIds.add(((BlindTestSpecOp)mSpecOp).gaQuestions.get(questionIndex).gSongId);
				Intentor.showBlindTest(this, questionIndex + 1);
			} else if (resultCode == RESULT_WRONG_ANSWER) {
				Intentor.showSpecOpResult(this, false, mSongIds);
				finish();
			} else if (resultCode == RESULT_LAST_ANSWER) {
				int questionIndex = data.getIntExtra(Intentor.EXTRA_BLIND_TEST_QUESTION, 0);
				mSongIds.add(((BlindTestSpecOp)mSpecOp).gaQuestions.get(questionIndex).gSongId);
				Intentor.showSpecOpResult(this, true, mSongIds);
				finish();
			} else {
				Intentor.showSpecOpResult(this, false, mSongIds);
				finish();
			}
			break;
		default:
			break;
		}
		// Reached only for question results and unknown codes, because the earlier cases return
		// before it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
