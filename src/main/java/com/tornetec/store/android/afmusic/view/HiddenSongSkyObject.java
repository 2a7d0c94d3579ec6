/*
 * Song sky object shown with the hidden-song icon. It targets after 750 ms and never displays its
 * info.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.model.SongModel;

public class HiddenSongSkyObject extends SongSkyObject {
	private static final String TAG = "MITSHiddenSongSkyObject";
	
	public HiddenSongSkyObject(Context context, float az, float inc, SongModel info, ISongTargetedListener listener) {
		super(context, az, inc, info, listener, false);
		
		setIconResId(R.drawable.song_hidden);
	}

	@Override
	protected long getTargetingTime() {
		return 750;
	}
	
	/**
	 * A hidden song never shows its info
	 */
	@Override
	public void showInfo(boolean value) {
		// Always forwards false, whatever value is passed in.
		super.showInfo(false);
	}
}
