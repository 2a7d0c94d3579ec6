package com.tornetec.store.android.afmusic.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the AnswerModel available.
 */
public class AnswerModel {
	
	private final static String TAG = "MITSAnswerModel";

	/** gNumber. */
	public int gNumber;
	/** gArtist. */
	public String gArtist;
	/** gSong. */
	public String gSong;
	
	/**
	 * Constructor
	 * @param answer : JSONObject
	 * @throws JSONException
	 */
	public AnswerModel (final JSONObject answer) throws JSONException {
		
		try {
			// An unparsable order is only logged, leaving gNumber at 0; artist and title are still
			// required.
			this.gNumber = Integer.valueOf(answer.getString("order"));
		} catch (NumberFormatException e) {
			Log.w(TAG, e);
		}
		this.gArtist = answer.getString("artist");
		this.gSong = answer.getString("title");
	}

}
