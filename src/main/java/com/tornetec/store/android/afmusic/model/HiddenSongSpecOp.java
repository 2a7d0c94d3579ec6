package com.tornetec.store.android.afmusic.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the HiddenSongSpecOp.
 */
public class HiddenSongSpecOp extends AbsSpecOps{
	private static final String TAG = "MITSHiddenSongSpecOp";
	
	/** gSong. */
	public SongModel gSong;

	/**
	 * Constructor
	 * @param data : JSONObject
	 * @throws JSONException
	 */
	public HiddenSongSpecOp (final JSONObject data) throws JSONException {
		super(data);
		
		// The song is read from the "hidden" object, which must be present or JSONException is
		// thrown.
		this.gSong = new SongModel(data.getJSONObject("hidden"));
	}

}
