/*
 * Answer button for a blind test. It inflates artist, song and number texts into itself, applies
 * its background and 4 dp padding, and keeps the AnswerModel it shows so callers can read it back
 * later.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.model.AnswerModel;
import com.zalravio.wilda.utils.Utils;

public class BlindTestButton extends RelativeLayout {
	private static final String TAG = "MITSBlindTestButton";
	private AnswerModel mAnswer;
	private TextView txtArtist, txtSong, txtNumber;
	
	public BlindTestButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.blind_test_answer, this);
		setBackgroundResource(R.drawable.blind_test_button);
		
		int padding = Utils.dips2Px(4, context);
		setPadding(padding, padding, padding, padding);
		
		txtArtist = (TextView) findViewById(R.id.txtArtist);
		txtSong = (TextView) findViewById(R.id.txtSong);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
	}
	
	/**
	 * answer must not be null. Its number is shown as text through String.valueOf.
	 */
	public void setAnswer(AnswerModel answer) {
		mAnswer = answer;
		txtArtist.setText(answer.gArtist);
		txtSong.setText(answer.gSong);
		txtNumber.setText(String.valueOf(answer.gNumber));
	}
	
	public AnswerModel getAnswer() {
		return mAnswer;
	}

	/**
	 * Changes only the displayed number; the stored answer keeps its own number.
	 */
	public void setNumber(int num) {
		txtNumber.setText(String.valueOf(num));
		
	}
}
