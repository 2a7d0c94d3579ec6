/*
 * Intro screen for the sky spec op. Play launches the game through Intentor, and its return
 * becomes a result screen, won only on RESULT_OK, after which this screen closes.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.content.Intent;
import android.view.View;

import com.tornetec.store.android.afmusic.system.Intentor;

public class AirPlaneActivity extends BaseSpecOpIntroActivity {
	
	private static final String TAG = "MITSAirPlaneAtivity";
	
	public void onPlay(View v) {
		Intentor.showAirPlane(this);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Intentor.REQUEST_SPEC_OP_SKY:
			// Any result other than RESULT_OK, a cancelled run included, is reported as a loss
			// with no song ids.
			Intentor.showSpecOpResult(this, resultCode == RESULT_OK, null);
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
