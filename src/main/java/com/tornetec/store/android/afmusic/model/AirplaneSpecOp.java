package com.tornetec.store.android.afmusic.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the AirplaneSpecOp.
 */
public class AirplaneSpecOp extends AbsSpecOps{
	
	private static final String TAG = "MITSHiddenSongSpecOp";
	
	/** gSong. */
	public SongModel gSong;

	/**
	 * Constructor
	 * @param data : JSONObject
	 * @throws JSONException
	 */
	public AirplaneSpecOp(JSONObject data) throws JSONException {
		super(data);
		
		// The song for this operation is read from the "plane" object, which must be present or
		// JSONException is thrown.
		gSong = new SongModel(data.getJSONObject("plane"));
	}
}
