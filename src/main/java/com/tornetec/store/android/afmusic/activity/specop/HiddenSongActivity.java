/*
 * Intro for the hidden song spec op. The game's outcome is shown on a result screen, and an OK
 * reply from that screen unlocks the hidden song before this screen closes.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.content.Intent;
import android.view.View;

import com.tornetec.store.android.afmusic.system.Intentor;

public class HiddenSongActivity extends BaseSpecOpIntroActivity {
	
	private static final String TAG = "MITSHiddenSongActivity";
	
	public void onPlay(View v) {
		Intentor.showHiddenSong(this);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Intentor.REQUEST_SPEC_OP_SKY:
			// This screen stays open here so the result screen's reply can arrive under
			// REQUEST_SPEC_OP_RESULT.
			Intentor.showSpecOpResult(this, resultCode == RESULT_OK, null);
			break;
		case Intentor.REQUEST_SPEC_OP_RESULT:
			if (resultCode == RESULT_OK) {
				Intentor.unlockHiddenSong(this);
			}
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
