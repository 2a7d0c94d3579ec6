/*
 * Parses a labelled zone and its songs. The "songs" value is an array of arrays, and only the
 * first inner array is read, each entry becoming a SongModel in order.
 */
package com.tornetec.store.android.afmusic.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneModel {
	
	private final static String TAG = "MITSZoneModel";

	private String mLabel;
	private List<SongModel> maSongs;

	public ZoneModel (final JSONObject zone) throws JSONException {
		
		this.mLabel = zone.getString("label");
		
        // For "songs": [[s1, s2], [s3]] this keeps s1 and s2 only; an empty outer array throws
        // JSONException.
        JSONArray songs = zone.getJSONArray("songs").getJSONArray(0);
        
        this.maSongs = new ArrayList<SongModel>(songs.length());
        
		for (int i = 0; i < songs.length(); ++i) {
			SongModel song = new SongModel(songs.getJSONObject(i));
			this.maSongs.add(song);
		}
	}

	public List<SongModel> getSongs() {
		return this.maSongs;
	}
	
	public String getName() {
		return this.mLabel;
	}
}
