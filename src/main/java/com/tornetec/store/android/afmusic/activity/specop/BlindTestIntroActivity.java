/*
 * Pre-game screen of the blind test. It reuses the question layout, shows the intro button, and
 * shows the four answer buttons numbered 1 to 4 but disabled. Tapping start returns RESULT_OK to
 * the caller, which then opens the first question. Back asks for quit confirmation through the
 * shared dialog.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.os.Bundle;
import android.view.View;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.activity.BaseSessionActivity;
import com.tornetec.store.android.afmusic.view.BlindTestButton;

public class BlindTestIntroActivity extends BaseSessionActivity {
	
	@SuppressWarnings("unused") private static final String TAG = "MITSBlindTestIntroActivity";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blind_test);
		View intro = findViewById(R.id.btnIntro);
		intro.setVisibility(View.VISIBLE);
		
		BlindTestButton[] buttons = new BlindTestButton[] {
				(BlindTestButton)findViewById(R.id.btnAnswer1),
				(BlindTestButton)findViewById(R.id.btnAnswer2),
				(BlindTestButton)findViewById(R.id.btnAnswer3),
				(BlindTestButton)findViewById(R.id.btnAnswer4),
		};
		for (int i = 0; i < buttons.length; i++) {
			BlindTestButton btn = buttons[i];
			btn.setVisibility(View.VISIBLE);
			btn.setNumber(i+1);
			btn.setEnabled(false);
		}
		getWindow().setBackgroundDrawableResource(R.drawable.blind_test_bg_1280);
	}
	
	public void onBackPressed() {
		BaseSpecOpIntroActivity.getExitConfirmDialog(this).show();
	}
	
	protected boolean isSpecOpActivity() {
		return true;
	}
	
	/**
	 * Nothing on this screen depends on the loaded spec op, so the ready hook does no work.
	 */
	@Override
	protected void onReady() {
		
	}
	
	public void onStart(View v) {
		setResult(RESULT_OK);
		finish();
	}
	
}
